// Stand-in for the Bigo Ads SDK's banner ad.
package sg.bigo.ads.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sg.bigo.ads.BigoAdSdk;
import standin.ads.CreativeActivity;
import standin.ads.CreativePage;

public class BannerAd extends Ad {
    private final AdSize size;
    private View view;

    BannerAd(BannerAdRequest request) {
        super(request);
        this.size = request.adSizes.length > 0 ? request.adSizes[0] : AdSize.BANNER;
    }

    /**
     * The banner's view in its size (the served creative's page, rendered after a moment); it counts the impression when on screen and a click on a tap.
     */
    public View adView() {
        if (view == null) {
            final Context context = BigoAdSdk.getApplicationContext();
            final float density = context.getResources().getDisplayMetrics().density;
            final View banner;
            if (markup != null) {
                final CreativePage page = new CreativePage(context, markup);
                new Handler(Looper.getMainLooper()).postDelayed(page::requestResources, CreativeActivity.RENDER_DELAY_MILLIS);
                banner = page;
            } else {
                final TextView text = new TextView(context);
                text.setText("Bigo ad " + getCreativeId());
                banner = text;
            }
            banner.setLayoutParams(new ViewGroup.LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
            banner.setOnClickListener(v -> click());
            trackImpression(banner);
            view = banner;
        }
        return view;
    }
}
