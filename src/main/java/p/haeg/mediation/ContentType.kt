/*
 * Names three kinds of ad content: tag, HTML and content.
 */
package p.haeg.mediation

enum class ContentType {
    TAG,
    HTML,
    CONTENT;
}
