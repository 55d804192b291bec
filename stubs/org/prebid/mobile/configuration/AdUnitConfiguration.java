// Stand-in for Prebid Mobile's ad unit configuration: the config id and the requested sizes.
package org.prebid.mobile.configuration;

import org.prebid.mobile.AdSize;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdUnitConfiguration {
    private final String configId;
    private final Set<AdSize> sizes = new LinkedHashSet<>();

    public AdUnitConfiguration(String configId, AdSize... sizes) {
        this.configId = configId;
        Collections.addAll(this.sizes, sizes);
    }

    public String getConfigId() {
        return configId;
    }

    public Set<AdSize> getSizes() {
        return sizes;
    }
}
