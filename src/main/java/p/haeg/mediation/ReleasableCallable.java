/*
 * A Callable whose holder can ask it to release resources.
 */
package p.haeg.mediation;

import java.util.concurrent.Callable;

public interface ReleasableCallable<T> extends Callable<T> {

    void releaseResources();

}
