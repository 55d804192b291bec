// Stand-in for the Adn SDK's mediation kinds.
package io.voodoo.adn.sdk.open;

public enum AdnMediationType {
    MAX_ADS
}
