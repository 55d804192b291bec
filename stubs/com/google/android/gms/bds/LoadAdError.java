// Stand-in for the Google mobile ads SDK's load error.
package com.google.android.gms.bds;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
