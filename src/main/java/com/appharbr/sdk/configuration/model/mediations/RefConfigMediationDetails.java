package com.appharbr.sdk.configuration.model.mediations;

import static com.appharbr.sdk.configuration.model.adnetworks.RefBaseConfigAdNetworksDetails.DEFAULT_MD;

/** Gson stats settings of one ad format for a mediation: the depth "md". */
public class RefConfigMediationDetails {

    private Integer md = DEFAULT_MD;

    public Integer getMd() {
        return md != null ? md : DEFAULT_MD;
    }
}
