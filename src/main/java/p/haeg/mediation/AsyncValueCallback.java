/*
 * Callback that receives one value of type R through onValue.
 */
package p.haeg.mediation;

public interface AsyncValueCallback<R> {

    void onValue(R r);

}
