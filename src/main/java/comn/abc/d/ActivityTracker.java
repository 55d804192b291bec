/*
 * Feeds activity lifecycle events into a shared TrackManager. Starts and stops change its started
 * count, resumes and pauses change its resumed count, and each counted event ends with
 * onStateChanged so foreground state is worked out again. Activities matched by isExcludedActivity
 * are skipped entirely. Both counts are clamped at zero, so an unmatched stop or pause can't make
 * them negative.
 */
package comn.abc.d;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public final TrackManager tracker;

    public ActivityTracker(TrackManager tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (TrackManager.isExcludedActivity(activity)) {
            return;
        }
        tracker.startedActivityCount++;
        tracker.onStateChanged();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (TrackManager.isExcludedActivity(activity)) {
            return;
        }
        // A resume means the screen is on and unlocked, so both flags are forced before the state
        // is recomputed.
        TrackManager.setScreenOn(tracker, true);
        TrackManager.setKeyguardLocked(tracker, false);
        // While pendingPause is set, this resume only clears the flag and leaves resumedCount
        // unchanged; otherwise the count goes up by one.
        if (tracker.pendingPause) {
            TrackManager.setPendingPause(tracker, false);
        } else {
            tracker.resumedCount++;
        }
        tracker.onStateChanged();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (TrackManager.isExcludedActivity(activity)) {
            return;
        }
        // With pendingPause set, a pause clears the flag and resets resumedCount to zero outright;
        // otherwise it decrements, so a count of 0 stays 0.
        if (tracker.pendingPause) {
            TrackManager.setPendingPause(tracker, false);
            tracker.resumedCount = 0;
        } else if (--tracker.resumedCount < 0) {
            tracker.resumedCount = 0;
        }
        tracker.onStateChanged();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (TrackManager.isExcludedActivity(activity)) {
            return;
        }
        if (--tracker.startedActivityCount < 0) {
            tracker.startedActivityCount = 0;
        }
        tracker.onStateChanged();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
