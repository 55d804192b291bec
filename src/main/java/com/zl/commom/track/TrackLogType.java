package com.zl.commom.track;

/**
 * Log events; the name is sent as eventName.
 */
public enum TrackLogType {
    init,
    crash,
    heartbeat
}
