package com.appharbr.sdk.configuration.model.adnetworks.player;

import androidx.annotation.Nullable;

import p.haeg.adnetwork.DataType;

/** Gson player settings of one owner: a "base" entry and optional per-creative-type entries. */
public class RefPlayerConfigAdNetworksDetails {

    private RefPlayerConfigBase base;
    private RefPlayerConfigBase json;
    private RefPlayerConfigBase mraid;
    private RefPlayerConfigBase vast;

    /** Gives every creative type without an entry of its own the "base" entry. */
    public void setup() {
        if (json == null) {
            json = base;
        }
        if (mraid == null) {
            mraid = base;
        }
        if (vast == null) {
            vast = base;
        }
    }

    /** The entry for the creative type, "base" for UNKNOWN; null when neither is set. */
    @Nullable
    public RefPlayerConfigBase getPlayerConfig(DataType dataType) {
        if (dataType == null) {
            return base;
        }
        switch (dataType) {
            case JSON:
                return json;
            case MRAID:
                return mraid;
            case VAST:
                return vast;
            default:
                return base;
        }
    }
}
