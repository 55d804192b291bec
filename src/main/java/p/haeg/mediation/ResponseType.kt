/*
 * Ad response kinds, each with an integer id; UNKNOWN uses -1.
 */
package p.haeg.mediation

enum class ResponseType(val typeId: Int) {
    UNKNOWN(-1), JSON(1), VAST(2), MRAID(3)
}
