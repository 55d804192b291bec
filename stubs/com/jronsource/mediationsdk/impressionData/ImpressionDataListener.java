// Stand-in for the ironSource SDK's impression data listener.
package com.jronsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
