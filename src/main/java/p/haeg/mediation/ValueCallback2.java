package p.haeg.mediation;

public interface ValueCallback2<R> {

    /**
     * Receives one result. ThreadDispatcher passes null when the call failed.
     */
    void onValue(R r);

}
