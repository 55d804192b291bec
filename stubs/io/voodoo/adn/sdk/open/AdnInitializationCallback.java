// Stand-in for the Adn SDK's initialization callback.
package io.voodoo.adn.sdk.open;

public interface AdnInitializationCallback {
    void onCompletion(AdnInitializationStatus status);
}
