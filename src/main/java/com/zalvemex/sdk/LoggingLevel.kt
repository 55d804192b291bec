/*
 * Lists three logging levels, declared in the order NONE, INTEGRATION, ALL.
 */
package com.zalvemex.sdk

enum class LoggingLevel {
    NONE,
    INTEGRATION,
    ALL
}
