package p.haeg.mediation

/**
 * Kinds of ad content: TAG, HTML or CONTENT.
 */
internal enum class ContentType {
    TAG,
    HTML,
    CONTENT;
}
