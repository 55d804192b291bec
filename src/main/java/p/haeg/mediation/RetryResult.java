/*
 * Three outcomes: success, failure, and failure combined with stopping.
 */
package p.haeg.mediation;

public enum RetryResult {
    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP
}
