// Stand-in for the mediation SDK's settings: whether its ads play muted.
package com.lanlevio.sdk;

public class AppLovinSdkSettings
{
    private volatile boolean muted;

    public void setMuted(final boolean muted)
    {
        this.muted = muted;
    }

    public boolean isMuted()
    {
        return muted;
    }
}
