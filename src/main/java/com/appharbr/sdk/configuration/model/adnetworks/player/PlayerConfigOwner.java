package com.appharbr.sdk.configuration.model.adnetworks.player;

/** Whose player a config is for, the ad network's or Prebid's; configName is its key under "player". */
public enum PlayerConfigOwner {
    AD("ad"),
    PREBID("prebid");

    private final String configName;

    PlayerConfigOwner(String configName) {
        this.configName = configName;
    }

    public String getConfigName() {
        return configName;
    }
}
