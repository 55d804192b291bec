// Stand-in for the Adn SDK's placement kinds.
package io.voodoo.adn.sdk.open;

public enum AdnAdPlacement {
    INTERSTITIAL,
    REWARDED
}
