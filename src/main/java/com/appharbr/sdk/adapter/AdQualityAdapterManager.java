package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.List;

import p.haeg.adnetwork.AdReferenceStore;
import p.haeg.adnetwork.AdWrapper;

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
