/*
 * Shared base for mediation listener wrappers that tie a publisher's ad view to the verification
 * pipeline. The constructor acquires a scope from IoDispatcherHolder, builds an EventBus on it and
 * registers the ad-blocked handler, while subclasses capture and replace the network listener
 * through init. resetAdState drops the per-ad handler, network and helper between loads. onShow
 * tears down everything the constructor set up and hands the scope back. tryLoad calls showAd only
 * when the blocked flag and the helper's state allow it.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.CoroutineScope;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdHandlerBase<T> implements AdWrapper {
    public BaseRewardInterceptor<?, ?> mediatorHelper;
    public AdContext eventTracker;
    public WeakReference<T> viewRef;
    public final AdFormat adFormat;
    public AdInstance adHandler;
    public AbstractAdNetwork adResult;
    public EventBus eventBus;
    public CoroutineScope adContext;
    /**
     * Holds every registration made on eventBus so onShow can unregister exactly the same set.
     */
    public final List<EventBusParams<?>> eventsData;
    public InAppBidding inAppBidding;
    public AHListener ahListener;
    public String adUnitId;
    /** The mediator the publisher loaded the ad through (AdMob or GAM for the Google wrappers). */
    public final AdSdk mediatorSdk;
    /**
     * Set from the ON_AD_BLOCKED handler and cleared by resetAdState; tryLoad refuses to show
     * while it is true.
     */
    public final AtomicBoolean adBlocked = new AtomicBoolean(false);

    public AdHandlerBase(@NonNull MediationParams params) {
        this.ahListener = params.getAhListener();
        this.viewRef = new WeakReference<>((T) params.getAdView());
        this.adFormat = params.getAdFormat();
        this.mediatorSdk = params.getAdSdk();
        this.eventTracker = new AdContext();
        // Paired with the release in onShow; the bus created next runs on this scope.
        this.adContext = IoDispatcherHolder.instance.acquire();
        this.eventBus = new EventBus(adContext);
        this.eventsData = new ArrayList<>();
        this.inAppBidding = params.getInAppBidding();
        registerBlockListener();
    }

    /**
     * Order matters: the existing listener must be captured before attachListener replaces it.
     */
    public void init() {
        initBannerListener();
        attachListener();
    }

    /** init, under the name some wrappers call it. */
    public void initListeners() {
        init();
    }

    public abstract void initBannerListener();

    public abstract void attachListener();

    public void registerBlockListener() {
        eventsData.add(new EventBusParams<AdBlockReason[]>(AdEvent.ON_AD_BLOCKED, this::onAdBlocked));
        eventBus.registerAll(eventsData);
    }

    public kotlin.Unit onAdBlocked(@Nullable AdBlockReason[] reasons) {
        if (!AdBlockReasonFilter.instance.isOnlyForceClose(reasons))
            adBlocked.set(true);
        return kotlin.Unit.INSTANCE;
    }

    @NonNull
    public AdHolder createAdHandle(@NonNull Object ad, @NonNull AdContainer adData, @NonNull String bidderName) {
        // The holder shares this wrapper's tracker, bus, listener and bidding info, and the bidder
        // name becomes its tag.
        AdHolder adHolder = new AdHolder(eventTracker, adData, ad, eventBus, ahListener, null, inAppBidding);
        adHolder.setTag(bidderName);
        return adHolder;
    }

    /** createAdHandle, as the Prebid banner wrapper calls it. */
    @NonNull
    public AdHolder createAdNetworkParams(@NonNull Object ad, @NonNull AdContainer adData, @NonNull String bidderName) {
        return createAdHandle(ad, adData, bidderName);
    }

    /** adResult and viewRef, as the Prebid banner wrapper names them. */
    @Nullable
    public AbstractAdNetwork getAdNetwork() {
        return adResult;
    }

    public void setAdNetwork(@Nullable AbstractAdNetwork adNetwork) {
        adResult = adNetwork;
    }

    public WeakReference<T> getAdViewReference() {
        return viewRef;
    }

    /** resetAdState and isAdResultMissing, as the listener wrappers call them. */
    public void onLoadCompleted() {
        resetAdState();
    }

    public boolean isBlocked(@Nullable AbstractAdNetwork adResult, @NonNull AdFormat adFormat) {
        return isAdResultMissing(adResult, adFormat);
    }

    @Override
    public void onShow() {
        // Runs first while the handler and eventTracker still exist; afterwards eventBus,
        // eventTracker and adContext are null, so the instance cannot serve another ad.
        resetAdState();
        ahListener = null;
        if (viewRef != null) {
            viewRef.clear();
        }
        inAppBidding = null;
        if (eventBus != null) {
            eventBus.unregisterAll(eventsData);
            eventBus.clear();
        }
        eventBus = null;
        IoDispatcherHolder.instance.release(adContext);
        adContext = null;
        eventTracker = null;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Nullable
    public abstract Object createAdView();

    @Override
    public void onLoad(@Nullable Object adNetwork) {
    }

    @Override
    public Object getAdObject() {
        return createAdView();
    }

    @Override
    public AdResult getAdResult() {
        return new AdResult(AdStateResult.UNKNOWN);
    }

    public boolean isAdResultMissing(@Nullable AbstractAdNetwork adResult, @NonNull AdFormat adFormat) {
        // A null network means the network is not supported: this is tracked with AdSdk.NONE and
        // the unit ID, and true tells the caller to stop.
        if (adResult == null) {
            eventTracker.track(viewRef.get(), adFormat, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, null, ahListener);
            return true;
        }
        return false;
    }

    @Deprecated
    public void showAd(Object parent) {
        if (mediatorHelper != null)
            mediatorHelper.markFinished();
    }

    @Override
    public void onDestroy() {
        if (adHandler != null) {
            adHandler.release();
        }
    }

    @Override
    public void onClose() {
        if (adHandler != null) {
            adHandler.onClose();
        }
    }

    @Override
    public void onError() {
        if (adHandler != null) {
            adHandler.onError();
        }
    }

    @Override
    @NonNull
    public AdResult getResult() {
        if (adHandler != null) {
            return adHandler.getAdResult();
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * Each piece is nulled after release, so a repeated call only clears the flag and resets the
     * tracker.
     */
    /** resetAdState, under the names some wrappers call it when a new ad loads. */
    public void refreshAd() {
        resetAdState();
    }

    public void reloadAd() {
        resetAdState();
    }

    public void resetAdState() {
        adBlocked.set(false);
        if (adHandler != null) {
            adHandler.destroy();
            adHandler = null;
        }
        if (eventTracker != null)
            eventTracker.reset();

        if (adResult != null) {
            adResult.release();
            adResult = null;
        }

        if (mediatorHelper != null) {
            mediatorHelper.clear();
            mediatorHelper = null;
        }
    }

    /**
     * Returns true only when showAd ran; a blocked ad, or a helper already marked finished,
     * returns false without calling it.
     */
    public boolean tryLoad(Object parent) {
        if (!isAdBlocked() && !isPendingLoad()) {
            showAd(parent);
            return true;
        } else
            return false;
    }

    public boolean isAdBlocked() {
        return adBlocked.get();
    }

    public boolean isPendingLoad() {
        // Pending means a helper exists and reports finished; having no helper counts as not
        // pending.
        return mediatorHelper != null && mediatorHelper.isFinished();
    }

    @Override
    public String toString() {
        return "MH" + "{" +
                "adFormat=" + adFormat +
                ", ANH=" + adHandler +
                '}';
    }
}
