// Stand-in for the Google ad manager ad request.
package com.google.android.gms.bds.admanager;

import com.google.android.gms.bds.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
