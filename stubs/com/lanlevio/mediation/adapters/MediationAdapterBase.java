// Stand-in for the mediation SDK's base class of network adapters.
package com.lanlevio.mediation.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.adapter.MaxAdapter;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.lanlevio.sdk.AppLovinSdk;

public abstract class MediationAdapterBase
        implements MaxAdapter
{
    private final AppLovinSdk sdk;
    private final String      tag;

    private MaxReward reward;
    private boolean   alwaysRewardUser;

    public MediationAdapterBase(final AppLovinSdk sdk)
    {
        this.sdk = sdk;
        this.tag = getClass().getSimpleName();
    }

    protected AppLovinSdk getWrappingSdk()
    {
        return sdk;
    }

    protected Context getApplicationContext()
    {
        return sdk.getApplicationContext();
    }

    /**
     * The reward of the ad about to show, from the ad unit's server parameters ("reward_amount", "reward_label"),
     * and whether the user is rewarded even when the network reports no reward ("always_reward_user").
     */
    protected void configureReward(final MaxAdapterResponseParameters parameters)
    {
        final Bundle serverParameters = parameters.getServerParameters();
        reward = new MaxReward( serverParameters.getInt( "reward_amount", 0 ), serverParameters.getString( "reward_label", "" ) );
        alwaysRewardUser = serverParameters.getBoolean( "always_reward_user", false );
    }

    protected MaxReward getReward()
    {
        return reward;
    }

    protected boolean shouldAlwaysRewardUser()
    {
        return alwaysRewardUser;
    }

    protected void log(final String message)
    {
        Log.i( tag, message );
    }

    protected void log(final String message, final Throwable throwable)
    {
        Log.i( tag, message, throwable );
    }

    protected void d(final String message)
    {
        Log.d( tag, message );
    }

    protected void e(final String message)
    {
        Log.e( tag, message );
    }
}
