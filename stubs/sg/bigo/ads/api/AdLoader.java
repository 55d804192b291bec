// Stand-in for the Bigo Ads SDK's ad loader.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

import sg.bigo.ads.BigoAdSdk;

/**
 * Answers on the main thread: an error for a slot the SDK cannot serve, else an ad loaded for the request.
 */
public abstract class AdLoader<T extends Ad, R extends AdRequest> {
    private final AdLoadListener<T> listener;
    final String ext;

    AdLoader(Builder<?, T, ?> builder) {
        this.listener = builder.listener;
        this.ext = builder.ext;
    }

    abstract T create(R request);

    public void loadAd(R request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final AdError error = BigoAdSdk.checkSlot(request.slotId);
            if (error != null) {
                listener.onError(error);
            } else {
                listener.onAdLoaded(create(request));
            }
        });
    }

    public abstract static class Builder<B extends Builder<B, T, L>, T extends Ad, L extends AdLoader<T, ?>> {
        private AdLoadListener<T> listener;
        private String ext;

        abstract B self();

        public abstract L build();

        public B withAdLoadListener(AdLoadListener<T> listener) {
            this.listener = listener;
            return self();
        }

        public B withExt(String ext) {
            this.ext = ext;
            return self();
        }
    }
}
