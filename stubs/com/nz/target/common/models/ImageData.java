// Stand-in for the myTarget SDK's image of an ad (icon, image).
package com.nz.target.common.models;

public class ImageData {
    private final String url;

    public ImageData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
