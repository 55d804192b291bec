package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.appharbr.sdk.engine.AdSdk;

/**
 * The Prebid config of one ad's format (its player settings and its Prebid details), read from
 * the config cache when built or started, and dropped on release.
 */
public class PlayerConfigFactory implements PlayerConfigProvider {

    private final AdNetworkParams adNetworkParams;
    private AdDetailsConfig adConfig;

    public PlayerConfigFactory(AdNetworkParams adNetworkParams) {
        this.adNetworkParams = adNetworkParams;
        start();
    }

    /**
     * Reads the Prebid config of the ad's format again; it stays null when there is none.
     */
    public void start() {
        Object config = AdapterManager.getInstance().getAdapter(AdSdk.PREBID, adNetworkParams.getMediatorExtraData().getFormat());
        adConfig = config instanceof AdDetailsConfig ? (AdDetailsConfig) config : null;
    }

    public AdDetailsConfig getAdConfig() {
        return adConfig;
    }

    /**
     * The owner's player settings for the response type; defaults without a config.
     */
    @Override
    public RefPlayerConfigBase getPlayerConfig(ResponseType adDataType, PlayerConfigOwner playerConfigOwner) {
        AdDetailsConfig config = adConfig;
        return config != null ? config.getPlayerConfigFor(adDataType, playerConfigOwner) : new RefPlayerConfigBase();
    }

    /**
     * The Prebid details (ad data, uuid keys); empty without a config.
     */
    @Override
    public AdNetworkConfig4 getDataProvider() {
        AdDetailsConfig config = adConfig;
        return config != null ? config.getDataProvider() : new AdNetworkConfig4();
    }

    public void release() {
        adConfig = null;
    }
}
