package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;
import java.util.Map;

/** Gson base of the per-network reflection details: the search depth "md" and its per-mediator overrides. */
public abstract class RefBaseConfigAdNetworksDetails {

    /** Depth used when the config gives none. */
    public static final int DEFAULT_MD = 5;

    private Integer md = DEFAULT_MD;

    /**
     * Depth overrides keyed by lower-case mediator name, optionally with the lower-case format
     * appended ("admob" or "admob_rewarded"): an ad reached through another SDK's adapter sits at
     * another depth.
     */
    @SerializedName("m_md")
    private Map<String, Integer> mediatorMd;

    public Integer getMd() {
        return md != null ? md : DEFAULT_MD;
    }

    /** The depth for an ad reached through the given mediator and format: the most specific override, else md. */
    public Integer getActualMd(@Nullable AdSdk mediator, @Nullable AdFormat adFormat) {
        if (mediatorMd != null && mediator != null) {
            String sdkKey = mediator.getLowerCaseName();
            Integer value = adFormat != null ? mediatorMd.get(sdkKey + "_" + adFormat.name().toLowerCase(Locale.US)) : null;
            if (value == null) {
                value = mediatorMd.get(sdkKey);
            }
            if (value != null) {
                return value;
            }
        }
        return getMd();
    }

    /** A depth field of a subclass, or DEFAULT_MD when the config left it out or null. */
    protected static Integer orDefault(@Nullable Integer value) {
        return value != null ? value : DEFAULT_MD;
    }
}
