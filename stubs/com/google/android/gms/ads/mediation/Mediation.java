// Stand-in for how Google Mobile Ads reaches a mediation adapter (the ad service is not rebuilt): by its class name.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public final class Mediation {
    private Mediation() {
    }

    /** The adapter the request names, made from its class; null when AdMob serves the ad itself. */
    public static Adapter adapterFor(AdRequest request) {
        if (request == null || request.getMediationAdapter() == null) {
            return null;
        }
        try {
            return (Adapter) Class.forName(request.getMediationAdapter()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MediationAdConfiguration configuration(Context context, AdRequest request) {
        return new MediationAdConfiguration(context, request.getCreative(), request.getServerParameters());
    }
}
