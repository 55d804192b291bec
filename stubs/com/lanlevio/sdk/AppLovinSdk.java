// Stand-in for the mediation SDK's entry object (one per application).
package com.lanlevio.sdk;

import android.content.Context;

public class AppLovinSdk
{
    public static final String VERSION      = "12.0.0";
    public static final int    VERSION_CODE = 12000000;

    private static AppLovinSdk instance;

    private final Context                  applicationContext;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinSdkSettings      settings      = new AppLovinSdkSettings();

    private AppLovinSdk(final Context applicationContext)
    {
        this.applicationContext = applicationContext;
    }

    /**
     * One SDK per application: a new application (a new process) gets a new SDK.
     */
    public static synchronized AppLovinSdk getInstance(final Context context)
    {
        final Context applicationContext = context.getApplicationContext();
        if ( instance == null || instance.applicationContext != applicationContext )
        {
            instance = new AppLovinSdk( applicationContext );
        }
        return instance;
    }

    public Context getApplicationContext()
    {
        return applicationContext;
    }

    public AppLovinSdkSettings getSettings()
    {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration()
    {
        return configuration;
    }
}
