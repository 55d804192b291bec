/*
 * Contract for components that react to a stop signal.
 */
package p.haeg.mediation;

public interface Stoppable {

    void onStop();

}
