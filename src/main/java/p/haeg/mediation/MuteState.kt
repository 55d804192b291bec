/*
 * Tri-state mute status, with Unknown for when neither state can be determined.
 */
package p.haeg.mediation

enum class MuteState {
    Muted,
    UnMuted,
    Unknown
}
