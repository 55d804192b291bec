// Stand-in for the ad networks' full-screen ad screens: the creative shown in a dialog over the app's activity.
package standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * The creative plays for PLAY_MILLIS (a video's length); a tap on it is a click; closing the dialog (back) closes
 * the ad. Each network stand-in maps these events to its own callbacks.
 */
public final class AdScreen {
    public static final long PLAY_MILLIS = 5000;

    public interface Events {
        void onShown();

        void onClicked();

        void onCompleted();

        void onClosed();
    }

    private AdScreen() {
    }

    public static void show(Activity activity, String creative, Events events) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable completed = events::onCompleted;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final TextView view = new TextView(activity);
        view.setText(creative);
        view.setOnClickListener(v -> events.onClicked());
        dialog.setContentView(view);
        dialog.setOnShowListener(d -> {
            events.onShown();
            handler.postDelayed(completed, PLAY_MILLIS);
        });
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(completed);
            events.onClosed();
        });
        dialog.show();
    }
}
