/*
 * Contract for an object that exposes ad data, takes a weak reference to the ad, and can be
 * cleared.
 */
package p.haeg.mediation;

import java.lang.ref.WeakReference;

public interface AdHolder<T> {

    Object getData();
    void setAdRef(WeakReference<T> adRef);

    void clear();
}
