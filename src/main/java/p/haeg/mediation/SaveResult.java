package p.haeg.mediation;

/**
 * Result of a save. ERROR is the only value that signals failure.
 */
public enum SaveResult {

    INSERTED,
    UPDATED,
    ERROR
}
