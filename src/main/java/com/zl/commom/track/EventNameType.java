package com.zl.commom.track;

/**
 * Ad events; the name is sent as eventName.
 */
public enum EventNameType {
    onAdClick,
    onAdShow,
    downloadSuccess,
    installSuccess,
    onAdLoad,
    onAdFailed,
    loadAd,
    active,
    onDupClick
}
