// Stand-in for the Pangle SDK's express video view: the container its express ads play their video in.
package com.cytedance.sdk.openadsdk.core.nativeexpress;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plays with sound until set quiet.
 */
public class ExpressVideoView extends FrameLayout {
    private volatile boolean quiet;

    public ExpressVideoView(Context context) {
        super(context);
    }

    public void setIsQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public boolean isQuiet() {
        return quiet;
    }
}
