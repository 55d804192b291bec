// Stand-in for the Adn SDK's initialization status.
package io.voodoo.adn.sdk.open;

public enum AdnInitializationStatus {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED_SUCCESS,
    INITIALIZED_FAILURE
}
