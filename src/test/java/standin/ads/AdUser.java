package standin.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;

/** Plays the user in front of the app: lets time pass, taps the full-screen ad on screen, closes it. */
public final class AdUser {
    private AdUser() {
    }

    public static void waitMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the shown ad, watches it to the end, closes it. */
    public static void clickWatchAndClose() {
        waitMillis(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        waitMillis(AdScreen.PLAY_MILLIS);
        dialog.dismiss();
        waitMillis(10);
    }
}
