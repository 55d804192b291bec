/*
 * Two values that choose between the main thread and a background thread.
 */
package p.haeg.mediation;

public enum ExecutionThread {

    MAIN,
    BACKGROUND
}
