// Stand-in for Prebid Mobile's dialog of a video (VAST) interstitial or rewarded ad: the VAST's media file plays in its player view.
package org.prebid.mobile.rendering.views.interstitial;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.prebid.mobile.rendering.interstitial.AdBaseDialog;

import standin.ads.AdScreen;

/** The video plays (with sound, for AdScreen.PLAY_MILLIS) from when the dialog is shown. */
public class InterstitialVideo extends AdBaseDialog {
    private static final Pattern MEDIA_FILE = Pattern.compile("<MediaFile[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^<\\]\\s]+)");

    private final PlayerView videoView;

    public InterstitialVideo(Context context, WebView webView, String vast) {
        super(context, webView);
        ExoPlayer player = new ExoPlayer();
        Matcher mediaFile = MEDIA_FILE.matcher(vast);
        if (mediaFile.find()) player.setMediaItem(mediaFile.group(1), AdScreen.PLAY_MILLIS);
        videoView = new PlayerView(context);
        videoView.setPlayer(player);
        addContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        super.show();
        ExoPlayer player = (ExoPlayer) videoView.getPlayer();
        player.prepare();
        player.play();
    }
}
