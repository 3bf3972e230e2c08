package com.appharbr.sdk.configuration.model.mediations;

/** Gson stats settings of one ad format for a mediation: the depth "md". */
public class RefConfigMediationDetails {

    private Integer md = 5;

    public Integer getMd() {
        return md != null ? md : 5;
    }
}
