// Stand-in for AppLovin MAX's mediated network info (the ad service is not rebuilt): a network and its adapter class.
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
    private final String name;
    private final String adapterClassName;

    public MaxMediatedNetworkInfo(String name, String adapterClassName) {
        this.name = name;
        this.adapterClassName = adapterClassName;
    }

    public String getName() {
        return name;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
