/*
 * Holds the app's SDK settings in final fields, filled through a fluent Builder whose build passes
 * each value into a new AHSdkConfiguration. The Builder starts with both switches off, zero
 * timeouts, no networks, an empty per-network map and a debug section with everything off, so any
 * option left unset keeps those values. DebugSettings groups the debug switches with the domains
 * to block and turns a null domain set into an empty one.
 */
package com.appharbr.sdk.configuration;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's settings for the SDK, made with {@link Builder} and handed to initialize.
 */
public class AHSdkConfiguration {

    /** The debug section: debug mode, block-all and report-all switches, domains blocked in debug. */
    public static class DebugSettings {
        private final boolean debug;
        private final boolean blockAll;
        private final boolean reportAll;
        private final Set<String> blockDomains;

        public DebugSettings(boolean debug, boolean blockAll, boolean reportAll, Set<String> blockDomains) {
            this.debug = debug;
            this.blockAll = blockAll;
            this.reportAll = reportAll;
            // Swapping null for an empty set lets getBlockDomains be iterated without a null
            // check.
            this.blockDomains = blockDomains == null ? Collections.emptySet() : blockDomains;
        }

        public boolean isDebug() {
            return debug;
        }

        public boolean isBlockAll() {
            return blockAll;
        }

        public boolean isReportAll() {
            return reportAll;
        }

        /**
         * Hands back the stored set itself as an Iterable.
         */
        public Iterable<String> getBlockDomains() {
            return blockDomains;
        }
    }

    private final String apiKey;
    private final boolean muted;
    private final boolean autoMute;
    private final long interstitialTimeout;
    private final long rewardedTimeout;
    private final AdSdk[] adNetworks;
    private final Map<AdSdk, Map<AdFormat, List<String>>> specificAdNetworks;
    private final DebugSettings debugSettings;
    /**
     * Always empty: no Builder option sets it, and the constructor leaves it at this initializer.
     */
    private final Set<String> ignoredAdUnitIds = Collections.emptySet();

    /**
     * Shares the builder's adNetworks array and specificAdNetworks map instead of copying them.
     * Later withSpecificAdNetwork calls on the same builder therefore also show up in a
     * configuration that was already built.
     */
    private AHSdkConfiguration(Builder builder) {
        this.apiKey = builder.apiKey;
        this.muted = builder.muted;
        this.autoMute = builder.autoMute;
        this.interstitialTimeout = builder.interstitialTimeout;
        this.rewardedTimeout = builder.rewardedTimeout;
        this.adNetworks = builder.adNetworks;
        this.specificAdNetworks = builder.specificAdNetworks;
        this.debugSettings = builder.debugSettings;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isAutoMuteEnabled() {
        return autoMute;
    }

    /** Seconds after which a shown interstitial is closed; zero or less means none. */
    public long getInterstitialTimeout() {
        return interstitialTimeout;
    }

    /** Seconds after which a shown rewarded ad is closed; zero or less means none. */
    public long getRewardedTimeout() {
        return rewardedTimeout;
    }

    /** The networks to monitor; empty means all. */
    public AdSdk[] getAdNetworks() {
        // Never null when built through the Builder, since withAdNetworks turns null into an empty
        // array.
        return adNetworks;
    }

    /** Per network and format, the mediation adapter names whose ads are monitored. */
    public Map<AdSdk, Map<AdFormat, List<String>>> getSpecificAdNetworks() {
        return specificAdNetworks;
    }

    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    /** The ad units the app asked not to check; none are set. */
    public Set<String> getIgnoredAdUnitIds() {
        return ignoredAdUnitIds;
    }

    public static class Builder {
        private final String apiKey;
        private boolean muted;
        private boolean autoMute;
        private long interstitialTimeout;
        private long rewardedTimeout;
        /**
         * An empty array is the default, which getAdNetworks documents as meaning every network.
         */
        private AdSdk[] adNetworks = new AdSdk[0];
        /**
         * Being an EnumMap, it keeps its networks in the enum's declaration order.
         */
        private final Map<AdSdk, Map<AdFormat, List<String>>> specificAdNetworks = new EnumMap<>(AdSdk.class);
        private DebugSettings debugSettings = new DebugSettings(false, false, false, Collections.emptySet());

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withMuteAd(boolean muted) {
            this.muted = muted;
            return this;
        }

        public Builder withAutoMute(boolean autoMute) {
            this.autoMute = autoMute;
            return this;
        }

        public Builder withInterstitialTimeout(long seconds) {
            this.interstitialTimeout = seconds;
            return this;
        }

        public Builder withRewardedTimeout(long seconds) {
            this.rewardedTimeout = seconds;
            return this;
        }

        /**
         * Calling this with no arguments gives an empty array, the same as the default.
         */
        public Builder withAdNetworks(AdSdk... adNetworks) {
            this.adNetworks = adNetworks == null ? new AdSdk[0] : adNetworks;
            return this;
        }

        /**
         * The inner map for a network is created on its first call and shared by its later
         * formats. Repeating the same network and format replaces the earlier names: (ADMOB,
         * BANNER, "a") followed by (ADMOB, BANNER, "b") leaves only ["b"].
         */
        public Builder withSpecificAdNetwork(AdSdk adSdk, AdFormat adFormat, String... adapterNames) {
            Map<AdFormat, List<String>> formats = specificAdNetworks.get(adSdk);
            if (formats == null) {
                formats = new EnumMap<>(AdFormat.class);
                specificAdNetworks.put(adSdk, formats);
            }
            // Arrays.asList wraps the passed array without copying it and gives a fixed-size list.
            // A null array stores an empty list.
            formats.put(adFormat, adapterNames == null ? Collections.emptyList() : java.util.Arrays.asList(adapterNames));
            return this;
        }

        /**
         * Each call replaces the whole debug section. The domains go into a new HashSet, so
         * duplicates collapse and a null array gives no domains.
         */
        public Builder withDebug(boolean debug, boolean blockAll, boolean reportAll, String... blockDomains) {
            Set<String> domains = new HashSet<>();
            if (blockDomains != null) Collections.addAll(domains, blockDomains);
            this.debugSettings = new DebugSettings(debug, blockAll, reportAll, domains);
            return this;
        }

        public AHSdkConfiguration build() {
            return new AHSdkConfiguration(this);
        }
    }
}
