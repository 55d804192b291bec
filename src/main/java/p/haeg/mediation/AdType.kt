/*
 * Kinds of ad, each with a numeric id; UNKNOWN uses -1.
 */
package p.haeg.mediation

enum class AdType(val id: Int) {
    UNKNOWN(-1),
    NORMAL(1),
    VIDEO(2),
    MRAID(3)
}
