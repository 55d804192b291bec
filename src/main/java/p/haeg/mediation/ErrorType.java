package p.haeg.mediation;

/**
 * Categorizes the various errors that can be reported by the SDK.
 */
public enum ErrorType {

    /**
     * Error originating from the SDK code.
     */
    SDK_CRASH,

    /**
     * Crash of the application.
     */
    APP_CRASH,

    /**
     * Error of the SDK itself.
     */
    SDK_EXCEPTION,

    /**
     * SDK errors captured for debugging purposes.
     */
    DEBUG,

    PIMP,

    /**
     * Error indicating the SDK is not supported.
     */
    UNSUPPORTED_SDK,

    /**
     * Error indicating the WebView is missing.
     */
    WEBVIEW_MISSING,

    /**
     * SDK ANR error.
     */
    SDK_ANR,

    /**
     * Application ANR error.
     */
    APP_ANR,

    /**
     * Error occurring during the lifecycle of the application.
     */
    LIFECYCLE,

    /**
     * Error indicating that a specific ad network is not supported.
     */
    AD_NETWORK_NOT_SUPPORTED,

    MISSING_AD_LISTENER,

    /**
     * Error indicating an SDK file was corrupted.
     */
    FILE_CORRUPTED,

    /**
     * Error indicating failure with the SDK's configuration.
     */
    CONFIG_FAILED,

    REQUEST_FAILED,

    MAIN_THREAD
}
