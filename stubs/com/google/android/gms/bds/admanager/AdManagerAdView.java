// Stand-in for the Google ad manager banner view.
package com.google.android.gms.bds.admanager;

import android.content.Context;

import com.google.android.gms.bds.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
