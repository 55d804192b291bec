// Stand-in for the Google mobile ads SDK's mediation side of a full-screen ad: the filling network's adapter, which loads the network's own ad from the served creative and shows it.
package com.google.android.gms.bds.internal;

import android.app.Activity;
import android.content.Context;

public interface MediatedAd {
    /** Shows the network's ad; the adapter hands its events to the host ad (shown, clicked, reward earned, dismissed). */
    void show(Activity activity, FullScreenAd host);

    /**
     * The adapter that fills the creative: its adapter class when that is a MediatedAd on the classpath (constructed
     * with the context and the creative, or the creative alone), else null (the SDK renders the creative itself).
     */
    static MediatedAd forCreative(Context context, AdServer.Creative creative) {
        try {
            Class<?> type = Class.forName(creative.adapterClassName);
            if (!MediatedAd.class.isAssignableFrom(type)) return null;
            try {
                return (MediatedAd) type.getConstructor(Context.class, AdServer.Creative.class).newInstance(context, creative);
            } catch (NoSuchMethodException e) {
                return (MediatedAd) type.getConstructor(AdServer.Creative.class).newInstance(creative);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
