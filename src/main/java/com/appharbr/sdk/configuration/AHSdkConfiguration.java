package com.appharbr.sdk.configuration;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What the publisher starts the SDK with: its API key, the ad networks to watch and the debug mode. */
public class AHSdkConfiguration {
    private final String apiKey;
    private final Debug debug;

    private AHSdkConfiguration(Builder builder) {
        this.apiKey = builder.apiKey;
        this.debug = new Debug(builder.debug, builder.blockAll);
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
        return 0;
    }

    /** The publisher's rewarded time limit in seconds; 0 for none. */
    public long getTimeLimit() {
        return 0;
    }

    /** The ad networks the interstitial time limit applies to; empty for all. */
    public List<AdSdk> timeoutAdNetworks() {
        return Collections.emptyList();
    }

    /** The ad networks the rewarded time limit applies to; empty for all. */
    public List<AdSdk> getTimeLimitAdSdks() {
        return Collections.emptyList();
    }

    /** The fullscreen formats the publisher's time limits apply to. */
    public List<AdFormat> getAdFormats() {
        return Collections.emptyList();
    }

    /** Whether the publisher mutes ads that play sound by themselves. */
    public boolean m() {
        return false;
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

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder withDebug(boolean debug, boolean blockAll) {
            this.debug = debug;
            this.blockAll = blockAll;
            return this;
        }

        public AHSdkConfiguration build() {
            return new AHSdkConfiguration(this);
        }
    }
}
