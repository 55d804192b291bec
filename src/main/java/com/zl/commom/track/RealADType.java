package com.zl.commom.track;

/**
 * Ad formats in ad events; the name is sent as adType. These are the formats the app's ad bridges
 * create (banner, interstitial, rewarded video).
 */
public enum RealADType {
    banner,
    interstitial,
    rewarded
}
