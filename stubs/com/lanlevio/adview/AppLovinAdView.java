// Stand-in for the AppLovin SDK's banner view: the view an AppLovin banner is shown in.
package com.lanlevio.adview;

import android.content.Context;
import android.widget.FrameLayout;

public class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(Context context) {
        super(context);
    }
}
