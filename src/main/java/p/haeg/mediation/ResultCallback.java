/*
 * Receives a load outcome: a status, message or body text, and a result that can be null.
 */
package p.haeg.mediation;

public interface ResultCallback<T> {
    void onResult(RetryResult retryResult, String s, T result);
}
