// Stand-in for the game engine's native code that AdUtils reports to (its JNI methods onRewardSuccess / onRewardFailed).
package standin.game;

import android.util.Log;

import com.ixmevel.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric (robolectric.properties: instrumentedPackages, shadows) AdUtils's native methods call these: the
 * game receives each result, in order, in RESULTS ("success" or "failed").
 */
@Implements(AdUtils.class)
public class NativeRewardSide {
    public static final List<String> RESULTS = new ArrayList<>();

    @Implementation
    protected static void onRewardSuccess() {
        receive("success");
    }

    @Implementation
    protected static void onRewardFailed() {
        receive("failed");
    }

    private static synchronized void receive(String result) {
        RESULTS.add(result);
        Log.i("NativeGame", "rewarded video: " + result);
    }
}
