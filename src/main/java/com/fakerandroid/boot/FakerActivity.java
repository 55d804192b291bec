package com.fakerandroid.boot;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;
import com.zl.commom.TrackDataUtils;
import com.zl.commom.track.TrackLogType;
import com.zl.commom.utils.SecurityChecker;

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
        startTracking();
        initAdQuality();
    }

    /** Usage tracking and the environment check, with the app's settings (res/values/settings.xml). */
    private void startTracking() {
        // The application context: this activity is not started yet, and the lifecycle callbacks
        // that init registers count its start.
        TrackDataUtils.getInstance().init(getApplicationContext(), getString(R.string.track_channel_id),
                getString(R.string.track_oaid), getString(R.string.track_log_type));
        TrackDataUtils.getInstance().reportLog(TrackLogType.init, new JsonObject());
        JsonObject flags = new JsonObject();
        int level = SecurityChecker.getInstance(this)
                .calculateRiskLevel(getResources().getStringArray(R.array.risk_value_check), flags);
        Log.i(TAG, "environment check: flags " + flags + ", risk level " + level);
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
