// Stand-in for the Vungle SDK's banner view: the served creative's page shown inside it.
package com.wungle.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    BannerView(Context context) {
        super(context);
    }
}
