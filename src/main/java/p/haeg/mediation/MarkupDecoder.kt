package p.haeg.mediation

/**
 * Chartboost's served markup (a served ad's "{% adm %}" entry) as its "{% encoding %}" entry says:
 * base64, or gzip then base64; without an encoding it is the markup itself. Also whether the app
 * has ExoPlayer, which plays Chartboost's video creatives.
 */
object MarkupDecoder {
    fun decode(encoding: String?, markup: String): String? = when {
        encoding.isNullOrEmpty() -> markup
        encoding.contains("gzip", ignoreCase = true) -> AppUtils.decodeBase64Gzip(markup)
        encoding.contains("base64", ignoreCase = true) -> AppUtils.decodeBase64(markup)
        else -> markup
    }

    fun isExoPlayerAvailable(): Boolean = AppUtils.classExists("com.google.android.exoplayer2.ExoPlayer")
}
