/*
 * Connects a native caller to a rewarded-video call. showReward starts the video, and each outcome
 * callback posts a native success or failure call half a second later on mHandler. Being rewarded
 * or clicking reports success. Hiding the video, or failing to load it, reports failure, with a
 * toast shown first on a load failure.
 */
package com.ixmevel;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.android.common.SDKUtils;
import com.fakerandroid.boot.FakerActivity;

public class AdUtils {
    public static final String TAG = "THINKMAN";

    public static Activity g_MainActivity;
    private static Handler mHandler;

    public static void showReward() {
        Log.i(TAG, "call showReward from JNI");
        // The no-argument Handler binds to the calling thread's Looper, so showReward must run on
        // a thread that has one. Callbacks read the static mHandler when they fire, so they use
        // the handler made by the latest call.
        mHandler = new Handler();

        SDKUtils.showRewardedVideo(new SDKUtils.IRewardVideoListener() {
            @Override
            public void onRewardLoaded() {

            }

            @Override
            public void onReward() {
                // Success reaches native code 500 ms later on the handler's thread, not inside the
                // listener call.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRewardSuccess();
                    }
                }, 500);
            }

            @Override
            public void onRewardHidden() {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRewardFailed();
                    }
                }, 500);
            }

            @Override
            public void onRewardClicked() {
                // A click is reported as success, the same as onReward.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRewardSuccess();
                    }
                }, 500);
            }

            @Override
            public void onRewardLoadedFail() {
                Toast.makeText(FakerActivity.mMainActivity, "激励视频未准备好, 请稍后再试", Toast.LENGTH_SHORT).show();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRewardFailed();
                    }
                }, 500);
            }
        });
    }

    /**
     * Both callbacks are native, so the loaded native library must provide them before any outcome
     * fires, or the call throws UnsatisfiedLinkError.
     */
    private static native void onRewardSuccess();

    private static native void onRewardFailed();
}
