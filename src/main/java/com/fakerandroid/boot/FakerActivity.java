package com.fakerandroid.boot;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * The launcher activity: it becomes the app's main activity, which the game's bridges use.
 */
public class FakerActivity extends Activity {
    private static final String TAG = "FakerActivity";

    public static Activity mMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = this;
        Log.i(TAG, "main activity created");
    }
}
