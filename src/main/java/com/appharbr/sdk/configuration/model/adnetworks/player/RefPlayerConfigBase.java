package com.appharbr.sdk.configuration.model.adnetworks.player;

import static com.appharbr.sdk.configuration.model.adnetworks.RefBaseConfigAdNetworksDetails.DEFAULT_MD;

import java.util.ArrayList;
import java.util.List;

/** Gson settings for finding an ad's video player: the search depth and the package prefixes of player views. */
public class RefPlayerConfigBase {

    private Integer md = DEFAULT_MD;
    private List<String> playerViewPackageKeys = new ArrayList<>();

    public Integer getMd() {
        return md != null ? md : DEFAULT_MD;
    }

    public List<String> getPlayerViewPackageKeys() {
        return playerViewPackageKeys != null ? playerViewPackageKeys : new ArrayList<>();
    }
}
