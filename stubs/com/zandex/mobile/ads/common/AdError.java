// Stand-in for the Yandex mobile ads SDK's show error.
package com.zandex.mobile.ads.common;

public class AdError {
    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
