package com.fakerandroid.boot;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.unity3d.player.UnityPlayer;

/**
 * The launcher activity: it becomes the app's main activity and the Unity player's current activity, which the
 * game's bridges use.
 */
public class FakerActivity extends Activity {
    private static final String TAG = "FakerActivity";

    public static Activity mMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = this;
        new UnityPlayer(this);
        Log.i(TAG, "main activity created");
        initAdQuality();
    }

    /** Starts the ad-quality SDK with the app's settings; the listener's outcome goes to the log. */
    private void initAdQuality() {
        AHSdkConfiguration configuration = new AHSdkConfiguration.Builder(getString(R.string.adquality_api_key))
                .withMuteAd(Boolean.parseBoolean(getString(R.string.adquality_mute_ads)))
                .withInterstitialTimeout(Integer.parseInt(getString(R.string.adquality_interstitial_timeout)))
                .withRewardedTimeout(Integer.parseInt(getString(R.string.adquality_rewarded_timeout)))
                .build();
        AppHarbr.initialize(getApplicationContext(), configuration,
                () -> Log.i(TAG, "ad-quality SDK initialized"));
        Log.i(TAG, "ad-quality SDK initializing");
    }
}
