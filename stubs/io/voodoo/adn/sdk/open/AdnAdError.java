// Stand-in for the Adn SDK's ad error.
package io.voodoo.adn.sdk.open;

public enum AdnAdError {
    NO_CONNECTION,
    TIMEOUT,
    BAD_REQUEST,
    SERVER_ERROR,
    NO_FILL,
    AD_EXPIRED,
    INTERNAL_ERROR
}
