// Stand-in for the Google mobile ads SDK's ad request.
package com.google.android.gms.bds;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
