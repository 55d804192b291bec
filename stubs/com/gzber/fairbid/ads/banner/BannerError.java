// Stand-in for the FairBid SDK's banner error.
package com.gzber.fairbid.ads.banner;

public class BannerError {
    private final String errorMessage;

    public BannerError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
