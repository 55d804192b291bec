// Stand-in for the Google mobile ads SDK's error value.
package com.google.android.gms.bds;

public class AdError {
    public static final String DOMAIN = "com.google.android.gms.bds";

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Gives only the code and message here; the Google Mobile Ads AdError prints a JSON object
     * that also holds the domain and the cause.
     */
    @Override
    public String toString() {
        return code + ": " + message;
    }
}
