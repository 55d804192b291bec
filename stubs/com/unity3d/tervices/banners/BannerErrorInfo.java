// Stand-in for the Unity Ads SDK's banner error.
package com.unity3d.tervices.banners;

public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
