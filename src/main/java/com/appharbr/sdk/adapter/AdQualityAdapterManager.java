package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.List;

import p.haeg.adnetwork.AdReferenceStore;
import p.haeg.adnetwork.AdWrapper;
import p.haeg.adnetwork.AdWrapperFactory;
import p.haeg.adnetwork.BaseMediationAdapter;
import p.haeg.adnetwork.MediationException;
import p.haeg.adnetwork.MediationParams;

/** The SDK used as direct mediation: whether a publisher's mediation integrates it, and the ads it verified so. */
public class AdQualityAdapterManager {
    private final AdReferenceStore<AdWrapper> directMediationAdReferences = new AdReferenceStore<>();
    private volatile boolean mediationIntegrated;

    public boolean isMediationIntegrated() {
        return mediationIntegrated;
    }

    public void setMediationIntegrated(boolean mediationIntegrated) {
        this.mediationIntegrated = mediationIntegrated;
    }

    /**
     * The verifier that the mediation platform asks about each ad of this format before it shows it
     * (verifyAd with a timeout listener), and tells when it shows it.
     */
    @NonNull
    public BaseMediationAdapter createAdapter(@NonNull AdSdk mediator, @NonNull AdFormat adFormat, @Nullable AHListener listener)
            throws MediationException {
        return (BaseMediationAdapter) AdWrapperFactory.create(new MediationParams(mediator, adFormat, null, listener));
    }

    public AdReferenceStore<AdWrapper> getDirectMediationAdReferences() {
        return directMediationAdReferences;
    }

    public void removeAllViews() {
        directMediationAdReferences.removeAll();
    }

    public void removeBannerViews(List<? extends ViewGroup> views) {
        directMediationAdReferences.removeViews(views);
    }

    public void removeAd(AdFormat adFormat, Object adObject) {
        directMediationAdReferences.remove(adFormat, adObject);
    }
}
