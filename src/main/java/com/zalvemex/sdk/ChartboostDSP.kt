/*
 * Keeps a DSP switch fixed at false; isDSP reports it, and setDSPHeader always returns false.
 */
package com.zalvemex.sdk

import kotlin.jvm.JvmStatic

object ChartboostDSP {
    @JvmField
    val enabled = false
    fun isDSP() = enabled

    @JvmStatic
    fun setDSPHeader(dspCode: String, creativeTypes: IntArray): Boolean {
        return false
    }
}
