// Stand-in for the Yandex mobile ads SDK's load error.
package com.zandex.mobile.ads.common;

public class AdRequestError {
    public static final int NO_FILL = 4;

    private final int code;
    private final String description;
    private final String adUnitId;

    public AdRequestError(int code, String description) {
        this(code, description, null);
    }

    public AdRequestError(int code, String description, String adUnitId) {
        this.code = code;
        this.description = description;
        this.adUnitId = adUnitId;
    }

    /** The ad unit the failed request was for; null where the failure names none. */
    public String getAdUnitId() {
        return adUnitId;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
