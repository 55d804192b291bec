// Stand-in for the Facebook Audience Network SDK's load/show error.
package com.gacebook.ads;

/**
 * Only two error constants are defined here; the Audience Network SDK defines many more.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");
    public static final AdError NOT_LOADED = new AdError(2001, "Ad not loaded");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
