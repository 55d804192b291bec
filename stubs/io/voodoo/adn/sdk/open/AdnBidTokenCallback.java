// Stand-in for the Adn SDK's bid token callback.
package io.voodoo.adn.sdk.open;

public interface AdnBidTokenCallback {
    void onComplete(String token);
}
