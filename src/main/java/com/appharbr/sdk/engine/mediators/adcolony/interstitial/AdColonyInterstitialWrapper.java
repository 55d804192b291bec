package com.appharbr.sdk.engine.mediators.adcolony.interstitial;

/**
 * The ad object of an AdColony interstitial: AdColony's interstitials reach the app only through its listener, so
 * the SDK tracks each one under a wrapper of its own, made when the interstitial is added.
 */
public class AdColonyInterstitialWrapper {
}
