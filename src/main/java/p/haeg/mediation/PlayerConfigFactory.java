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
    private Object adConfig;

    public PlayerConfigFactory(AdNetworkParams adNetworkParams) {
        this.adNetworkParams = adNetworkParams;
        start();
    }

    /**
     * Reads the Prebid config of the ad's format again (null when there is none).
     */
    public void start() {
        adConfig = AdapterManager.getInstance().getAdapter(AdSdk.PREBID, adNetworkParams.getMediatorExtraData().getFormat());
    }

    /**
     * The owner's player settings for the response type; defaults without a config.
     */
    @Override
    public RefPlayerConfigBase getPlayerConfig(ResponseType adDataType, PlayerConfigOwner playerConfigOwner) {
        Object config = adConfig;
        return config instanceof PlayerConfigParser ? ((PlayerConfigParser) config).getPlayerConfigFor(adDataType, playerConfigOwner) : new RefPlayerConfigBase();
    }

    /**
     * The Prebid details (ad data, uuid keys); empty without a config.
     */
    @Override
    public PrebidConfigDetails getDataProvider() {
        Object config = adConfig;
        return config instanceof PlayerConfigProvider ? ((PlayerConfigProvider) config).getDataProvider() : new PrebidConfigDetails();
    }

    public void release() {
        adConfig = null;
    }
}
