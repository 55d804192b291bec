// Stand-in for the Google mobile ads SDK's banner view.
package com.google.android.gms.bds;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
