package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

/** Gson details of a value read from an ad by reflection: field key, depth, index, pattern and raw-data key. */
public class RefStringConfigAdNetworksDetails extends RefBaseConfigAdNetworksDetails {

    private String key = "";
    private Integer ml = 0;
    private String reg = "";
    private String rawCidRawData;

    public String getKey() {
        return key != null ? key : "";
    }

    public Integer getMl() {
        return ml != null ? ml : 0;
    }

    public String getReg() {
        return reg != null ? reg : "";
    }

    @Nullable
    public String getRawCidRawData() {
        return rawCidRawData;
    }
}
