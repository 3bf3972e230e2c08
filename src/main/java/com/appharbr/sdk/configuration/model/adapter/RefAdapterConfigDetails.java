package com.appharbr.sdk.configuration.model.adapter;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

/** One entry of the remote "adapters" array: for an ad format, which mediation adapter class stands for which ad SDK. */
public class RefAdapterConfigDetails {
    private int adFormat;
    private Map<String, String> adapters;

    public AdFormat getAdFormat() {
        return AdFormat.valueFrom(adFormat);
    }

    /** The ad SDK whose adapter class name this is, or NONE. */
    public AdSdk getAdSdkByAdapterName(String adapterClass) {
        if (adapters != null && adapterClass != null) {
            for (Map.Entry<String, String> entry : adapters.entrySet()) {
                if (adapterClass.contains(entry.getKey())) {
                    return AdSdk.valueOf(entry.getValue());
                }
            }
        }
        return AdSdk.NONE;
    }
}
