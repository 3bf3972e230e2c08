package com.appharbr.sdk.configuration.model.adnetworks;

/** Gson details of one reflective lookup: its depth, and the depths used for JSON, VAST and MRAID ads. */
public class RefGenericConfigAdNetworksDetails extends RefBaseConfigAdNetworksDetails {

    private Integer jsonMD = DEFAULT_MD;
    private Integer vastMD = DEFAULT_MD;
    private Integer mraidMD = DEFAULT_MD;

    public Integer getJsonMD() {
        return orDefault(jsonMD);
    }

    public Integer getVastMD() {
        return orDefault(vastMD);
    }

    public Integer getMraidMD() {
        return orDefault(mraidMD);
    }
}
