package com.appharbr.sdk.configuration;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the publisher starts the SDK with: its API key, the ad networks to watch and the debug mode. */
public class AHSdkConfiguration {
    private final String apiKey;
    private final Debug debug;
    private final boolean muteAds;
    private final Map<AdFormat, Long> timeLimits;
    private final Map<AdFormat, List<AdSdk>> timeLimitAdSdks;

    private AHSdkConfiguration(Builder builder) {
        this.apiKey = builder.apiKey;
        this.debug = new Debug(builder.debug, builder.blockAll);
        this.muteAds = builder.muteAds;
        this.timeLimits = builder.timeLimits;
        this.timeLimitAdSdks = builder.timeLimitAdSdks;
    }

    private long timeLimitOf(AdFormat format) {
        Long seconds = timeLimits.get(format);
        return seconds != null ? seconds : 0;
    }

    private List<AdSdk> adSdksOf(AdFormat format) {
        List<AdSdk> adSdks = timeLimitAdSdks.get(format);
        return adSdks != null ? adSdks : Collections.emptyList();
    }

    public String getApiKey() {
        return apiKey;
    }

    public Debug getDebug() {
        return debug;
    }

    public boolean isDebugMode() {
        return debug.isDebug;
    }

    /** The networks to watch; empty means all. */
    public AdSdk[] getMonitoredAdNetworks() {
        return new AdSdk[0];
    }

    public Map<AdSdk, List<AdFormat>> getMonitoredSpecificAdNetworks() {
        return Collections.emptyMap();
    }

    /** The publisher's interstitial time limit in seconds; 0 for none. */
    public long publisherTimeout() {
        return timeLimitOf(AdFormat.INTERSTITIAL);
    }

    /** The publisher's rewarded time limit in seconds; 0 for none. */
    public long getTimeLimit() {
        return timeLimitOf(AdFormat.REWARDED);
    }

    /** The ad networks the interstitial time limit applies to; empty for all. */
    public List<AdSdk> timeoutAdNetworks() {
        return adSdksOf(AdFormat.INTERSTITIAL);
    }

    /** The ad networks the rewarded time limit applies to; empty for all. */
    public List<AdSdk> getTimeLimitAdSdks() {
        return adSdksOf(AdFormat.REWARDED);
    }

    /** The fullscreen formats the publisher's time limits apply to. */
    public List<AdFormat> getAdFormats() {
        return new ArrayList<>(timeLimits.keySet());
    }

    /** Whether the publisher mutes ads that play sound by themselves. */
    public boolean isMuteAds() {
        return muteAds;
    }

    public static final class Debug {
        public final boolean isDebug;
        public final boolean isBlockAll;

        Debug(boolean isDebug, boolean isBlockAll) {
            this.isDebug = isDebug;
            this.isBlockAll = isBlockAll;
        }
    }

    public static final class Builder {
        private final String apiKey;
        private boolean debug;
        private boolean blockAll;
        private boolean muteAds;
        private final Map<AdFormat, Long> timeLimits = new EnumMap<>(AdFormat.class);
        private final Map<AdFormat, List<AdSdk>> timeLimitAdSdks = new EnumMap<>(AdFormat.class);

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withDebug(boolean debug, boolean blockAll) {
            this.debug = debug;
            this.blockAll = blockAll;
            return this;
        }

        /** Mutes the ads whose video starts with sound. */
        public Builder withMuteAds(boolean muteAds) {
            this.muteAds = muteAds;
            return this;
        }

        /** Closes the ads of a fullscreen format that stay open past the given seconds; of the given ad SDKs only, if any. */
        public Builder withTimeLimit(AdFormat format, long seconds, AdSdk... adSdks) {
            timeLimits.put(format, seconds);
            timeLimitAdSdks.put(format, Arrays.asList(adSdks));
            return this;
        }

        public AHSdkConfiguration build() {
            return new AHSdkConfiguration(this);
        }
    }
}
