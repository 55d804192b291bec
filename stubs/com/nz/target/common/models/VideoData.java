// Stand-in for the myTarget SDK's video of an ad.
package com.nz.target.common.models;

public class VideoData {
    private final String url;

    public VideoData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
