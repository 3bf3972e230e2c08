// Replacement for the Analytics measurement's process-wide instance: made once, from the options bundle
// (its dataCollectionDefaultEnabled, true when absent); zzd hands out its API.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzee {
    private static volatile zzee instance;
    private final AppMeasurementSdk sdk;

    private zzee(Bundle options) {
        sdk = new AppMeasurementSdk(options == null || options.getBoolean("dataCollectionDefaultEnabled", true));
    }

    public static zzee zzg(Context context, String appId, String origin, String name, Bundle options) {
        if (instance == null) {
            synchronized (zzee.class) {
                if (instance == null) {
                    instance = new zzee(options);
                }
            }
        }
        return instance;
    }

    public AppMeasurementSdk zzd() {
        return sdk;
    }
}
