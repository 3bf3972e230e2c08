/*
 * Base wrapper that ties an ad object to a result tracker and a media tracker and reports block
 * and display events. The callbacks object is handed to AdResultTracker, and it sets the adBlocked
 * and adBlockReported flags, posts events, and calls the reporter. bindAdWithType binds the ad and
 * then attaches both trackers. For fullscreen formats, a duration-limit listener blocks and
 * reports the ad when it stays open too long. destroy releases the trackers and the ad object,
 * unregisters that listener and clears the flags.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class AdNetworkWrapperBase extends BaseAdNetworkAdapter {

    public final AdResultTracker adResultTracker;
    public final AdFormat adFormat;
    public AdDataHolder adObject;
    /** The holder and feature manager, and the WebView sink, under the names some network handlers give them. */
    public final AdHolder adHolder;
    public final FeatureManager featureManager;
    public final JsWrapperFlow eventDispatcher;
    public final JsWrapperFlow webViewTracker;
    public final JsWrapperFlow webViewHandler;
    public final JsWrapperFlow adRef;
    public final JsWrapperFlow adNetworkConfig;
    public MediaTracker mediaTracker;
    public EventBusParams<Long> durationLimitTimer;
    /**
     * adBlocked and adBlockReported back wasBlocked and wasBlockReported on the callbacks, and
     * destroy sets both back to false.
     */
    public boolean adBlocked = false;
    public boolean adBlockReported = false;
    /** When the ad was displayed, and the impression id of its abnormal record once it is force-closed. */
    private long displayTime;
    @Nullable
    private String abnormalImpressionId;
    public final BlockCallbacks callbacks = new BlockCallbacks() {

        // Reports a displayed ad only when no block-list entry matched against its landing URL is
        // confirmed by matchesBlockList; a wrapper destroyed meanwhile reports nothing.
        private void reportUnmatchedAd() {
            if (adObject != null && !matchesBlockList(WebViewFinder.findMatches(adObject.getLandingUrl(), SdkConfigHolder.INSTANCE.getBlockListConfig()))) {
                if (getParams().getAdUnit() != null && adObject != null) {
                    getParams().getAdUnit().reportAdDisplayed(
                            getParams().getAdView(),
                            adFormat,
                            adObject.getSdk(),
                            adObject.getAdUnitId(),
                            getParams().getResource(),
                            getParams().getListener()
                    );
                }
                // A player that started with sound is reported with these params.
                getEventListener().post(AdEvent.ON_PARAMS_READY, new EnrichmentParams(null));
            }
        }

        @Override
        public void onAdBlocked(@NonNull WeakReference<WebView> content, @NonNull Set<AdBlockReason> reasons) {
            // The block is recorded and onPrepare runs before the event is posted; the report that
            // follows uses an empty set of enrich reasons.
            adBlocked = true;
            AdNetworkWrapperBase.this.onPrepare();
            getEventListener().post(AdEvent.ON_AD_BLOCKED, reasons.toArray(new AdBlockReason[reasons.size()]));
            onAdBlockReported(content, reasons, new HashSet<>());
            // A blocked fullscreen ad is closed once its activity comes to the front.
            if (adFormat.isFullScreenFormat() && adObject != null) {
                adObject.registerForegroundListener();
            }
        }

        @Override
        public void onAdBlockReported(@NonNull WeakReference<WebView> content, @NonNull Set<AdBlockReason> responseReasons, @NonNull Set<AdBlockReason> enrichReasons) {
            adBlockReported = true;
            if (getParams().getAdUnit() != null) {
                getParams().getAdUnit().reportAdBlocked(
                        getParams().getAdView(),
                        adFormat,
                        adObject.getSdk(),
                        adObject.getTrackingId(content.get()),
                        adObject.getAdUnitId(),
                        getParams().getListener(),
                        getParams().getResource(),
                        responseReasons,
                        enrichReasons
                );
            }
        }

        @Override
        public void onAdTypeExtracted() {
            // The block-list check and display report run later on CallbackScheduler, while the
            // ad-type event is posted right away.
            CallbackTask reportUnmatchedAd = new CallbackTask(() -> reportUnmatchedAd());

            CallbackScheduler.getInstance().schedule(reportUnmatchedAd);

            getEventListener().post(AdEvent.ON_AD_TYPE_EXTRACTED, adObject.getAdType());
        }

        @Override
        public void onFinish() {
            AdNetworkWrapperBase.this.onRelease();
        }

        @Override
        public boolean wasBlocked() {
            return adBlocked;
        }

        @Override
        public boolean wasBlockReported() {
            return adBlockReported;
        }
    };

    /** A handler that tracks more than the ad's media properties. */
    public AdNetworkWrapperBase(@NonNull AdHolder adNetworkParams, @NonNull FeatureManager adAdapterFeatureManager) {
        this(adNetworkParams, adAdapterFeatureManager, false);
    }

    public AdNetworkWrapperBase(@NonNull AdHolder adNetworkParams, @NonNull FeatureManager adAdapterFeatureManager, boolean trackOnlyMediaProperties) {
        // Defaults trackOnlyResultAttributes to true.
        this(adNetworkParams, adAdapterFeatureManager, trackOnlyMediaProperties, true);
    }

    public AdNetworkWrapperBase(@NonNull AdHolder adNetworkParams, @NonNull FeatureManager adAdapterFeatureManager, boolean trackOnlyMediaProperties, boolean trackOnlyResultAttributes) {
        super(adNetworkParams, adAdapterFeatureManager);

        // adFormat must be set before initDurationLimit, which reads it. The callbacks field is
        // set by its initializer before this body runs, so the tracker receives a non-null object.
        this.adFormat = adAdapterFeatureManager.getParams().getAdFormat();
        initDurationLimit();
        this.adResultTracker = new AdResultTracker(callbacks, adFormat, adNetworkParams.getAdView(), null, trackOnlyMediaProperties);
        // The mediation flag passed to MediaTracker is true whenever mediation info is present.
        this.mediaTracker = new MediaTracker(adFormat, adNetworkParams.getAdView(), getEventListener(), adNetworkParams.getResource() != null, getAdHandler().isTrackingEnabled(), trackOnlyResultAttributes);
        this.adHolder = adNetworkParams;
        this.featureManager = adAdapterFeatureManager;
        this.eventDispatcher = webViewTracker = webViewHandler = adRef = adNetworkConfig = mediaTracker.getJsWrapperFlow();
    }


    public abstract void bindAd(Object adView, AdContainer ad);

    /** The data holder reads what it needs of the loaded ad before the trackers hear of the load. */
    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        if (this.adObject != null) {
            this.adObject.onAdLoaded(adObject);
        }
        super.onAdLoaded(adObject);
    }

    /** bindAdWithType under the name its callers give it. */
    public void initialize(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource, DataEnricherContract dataEnricherContract) {
        bindAdWithType(adView, adType, dataSource, dataEnricherContract);
    }

    public void initAdData(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource) {
        bindAdWithType(adView, adType, dataSource, null);
    }

    public void initAd(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource, DataEnricherContract dataEnricherContract) {
        bindAdWithType(adView, adType, dataSource, dataEnricherContract);
    }

    public void initAdNetwork(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource, DataEnricherContract dataEnricherContract) {
        bindAdWithType(adView, adType, dataSource, dataEnricherContract);
    }

    public void bindAdContent(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource) {
        bindAdWithType(adView, adType, dataSource, null);
    }

    /** Takes the WebView of the creative, once a subclass finds it. */
    public JsWrapperFlow getJsWrapperFlow() {
        return mediaTracker.getJsWrapperFlow();
    }

    /** Takes the WebView of the creative, as the in-app bidding handlers name it. */
    public JsWrapperFlow getWebViewHandler() {
        return getJsWrapperFlow();
    }

    /** The SDK refreshed its configs: a handler that keeps a config reads it again. */
    public void refresh() {
        onConfigChanged();
        onRefresh();
        onReset();
    }

    /** The same, under the name some handlers give it. */
    public JsWrapperFlow getWebViewTracker() {
        return getJsWrapperFlow();
    }

    /** The handler's data holder, under the name some handlers give it. */
    public AdDataHolder getAdWrapper() {
        return adObject;
    }

    public void setAdWrapper(AdDataHolder adWrapper) {
        adObject = adWrapper;
    }

    public AdDataHolder getAdDataHolder() {
        return adObject;
    }

    public void setAdDataHolder(AdDataHolder adDataHolder) {
        adObject = adDataHolder;
    }

    /** The activity the ad shows in, for the data holder. */
    public void registerActivity(@Nullable android.app.Activity activity) {
        if (adObject != null) {
            adObject.setActivity(activity);
        }
    }

    @Nullable
    public android.app.Activity getCurrentActivity() {
        return ForegroundActivityTracker.INSTANCE.getCurrentActivity();
    }

    /**
     * bindAd runs first, and attachTracker then passes the current adObject to both trackers.
     */
    public void bindAdWithType(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource, DataEnricherContract dataEnricherContract) {
        bindAd(adView, adType);
        attachTracker(adType.getPlacementId(), dataSource, dataEnricherContract);
    }

    /** bindAdWithType, as the Prebid and Amazon handlers call it. */
    public void setupWrapper(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource, DataEnricherContract dataEnricherContract) {
        bindAdWithType(adView, adType, dataSource, dataEnricherContract);
    }

    /** The holder's event bus, as the Prebid banner handlers name it. */
    public EventBus getAdEventBus() {
        return getEventListener();
    }

    public void setup(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource, DataEnricherContract dataEnricherContract) {
        bindAdWithType(adView, adType, dataSource, dataEnricherContract);
    }

    public void bindAdView(Object adView, @NonNull AdContainer adType, @Nullable AdDataSource dataSource, DataEnricherContract dataEnricherContract) {
        bindAdWithType(adView, adType, dataSource, dataEnricherContract);
    }

    /** bindAdWithType, as the handlers that leave the data source to their data holder call it. */
    public void initialize(Object adView, @NonNull AdContainer adType, DataEnricherContract dataEnricherContract) {
        bindAdWithType(adView, adType, null, dataEnricherContract);
    }

    public void initAd(Object adView, @NonNull AdContainer adType, DataEnricherContract dataEnricherContract) {
        initialize(adView, adType, dataEnricherContract);
    }

    public void setup(Object adView, @NonNull AdContainer adType, DataEnricherContract dataEnricherContract) {
        initialize(adView, adType, dataEnricherContract);
    }

    public void setupAdInstance(Object adView, @NonNull AdContainer adType, DataEnricherContract dataEnricherContract) {
        initialize(adView, adType, dataEnricherContract);
    }

    /**
     * Attaches the media and result trackers to the current ad object.
     *
     * @param placementId          The ad placement id.
     * @param adDataProvider       The source of the ad data.
     * @param dataEnricherContract The data enricher passed to the media tracker.
     */
    public final void attachTracker(@NonNull String placementId, @Nullable AdDataSource adDataProvider, DataEnricherContract dataEnricherContract) {
        // The media tracker is attached first because the result tracker receives it.
        mediaTracker.attach(placementId, adObject, adDataProvider, dataEnricherContract);
        adResultTracker.attach(adObject, mediaTracker);
    }

    /**
     * Checks if the ad matches any entry in the block list.
     *
     * @param blockList The block list to check against.
     * @return True if a match is found, false otherwise.
     */
    public boolean matchesBlockList(@NonNull Set<String> blockList) {
        // An empty block list, a missing adObject, or an adObject that cannot be matched always
        // gives false.
        if (!blockList.isEmpty() && adObject != null && adResultTracker != null) {
            if (adObject.canMatchBlockList()) {
                return adResultTracker.matches(blockList);
            }
        }
        return false;
    }

    @Override
    public void startTracking() {
        adResultTracker.start();
    }

    @Override
    public void stopVerification() {
        if (mediaTracker != null) {
            mediaTracker.stop();
        }
    }

    @Override
    public AdResult getAdResult() {
        return adResultTracker.getAdResult();
    }

    @Override
    public AdSdk getAdSdk() {
        if (adObject != null) {
            return adObject.getSdk();
        }
        return AdSdk.NONE;
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return isAdNetworkDiagnosingOnlyOnDisplay();
    }

    /** getVerificationStatus, under the name the Prebid handlers override. */
    public VerificationStatus isAdNetworkDiagnosingOnlyOnDisplay() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onStop() {
        adResultTracker.stop();
    }

    public final void initDurationLimit() {
        // Only fullscreen formats register the listener; for others durationLimitTimer stays null,
        // and destroy still passes it to unregister.
        if(adFormat.isFullScreenFormat()) {
            this.durationLimitTimer = new EventBusParams<>(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, this::onDurationExceeded);
            getEventListener().register(durationLimitTimer);
        }
    }

    /**
     * Stops tracking and records the duration, then posts a block with
     * APP_EXPERIENCE_FORCE_CLOSE_AD and reports it with that single reason, no enrich reasons and
     * no WebView for the tracking id.
     */
    public kotlin.Unit onDurationExceeded(Long duration) {
        adResultTracker.stop();
        adResultTracker.setDisplayDuration(duration);
        this.getEventListener().post(AdEvent.ON_AD_BLOCKED, new AdBlockReason[]{AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD});
        Set<AdBlockReason> blockReasons = new HashSet<>();
        blockReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);

        if (getParams().getAdUnit() != null) {
            getParams().getAdUnit().reportAdBlocked(
                    getParams().getAdView(),
                    adFormat,
                    adObject.getSdk(),
                    adObject.getTrackingId(null),
                    adObject.getAdUnitId(),
                    getParams().getListener(),
                    getParams().getResource(),
                    blockReasons,
                    new HashSet<>()
            );
        }
        recordAbnormalAd();
        return kotlin.Unit.INSTANCE;
    }

    /** A force-closed ad is abnormal: recorded for the service, and checked by the test-automation log in debug mode. */
    private void recordAbnormalAd() {
        if (adObject == null) {
            return;
        }
        abnormalImpressionId = UUID.randomUUID().toString();
        AdSdk sdk = adObject.getSdk();
        BaseSdkAdapter adapter = AdapterVersionManager.INSTANCE.getAdapterStates().get(sdk);
        String creativeId = adObject.getTrackingId(null);
        AbNormalAdTracker.INSTANCE.record(new AbNormalAd(abnormalImpressionId, adFormat.getId(), -1, sdk.getId(),
                adapter != null ? adapter.getVersion() : "", Collections.singletonList(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD.getId()),
                displayTime, System.currentTimeMillis(), creativeId != null ? creativeId : "", adObject.getAdUnitId(),
                String.valueOf(AppSettings.INSTANCE.getPimp())));
        if (isDebugMode()) {
            ImpressionTracker.Companion.setEnabled(true);
            new AbnormalAdReporter(getParams()).reportAbnormalAd(abnormalImpressionId);
        } else {
            AbNormalAdTracker.INSTANCE.flush();
        }
    }

    private static boolean isDebugMode() {
        return AdQualitySdkManager.INSTANCE.getConfiguration() != null && AdQualitySdkManager.INSTANCE.getConfiguration().isDebugMode();
    }

    @Override
    public void destroy() {
        // The abnormal record is written and, in debug mode, checked once the ad is let go.
        if (abnormalImpressionId != null && isDebugMode()) {
            new ImpressionTracker().removeImpression(abnormalImpressionId);
        }
        abnormalImpressionId = null;
        // Order: trackers, then the ad object, then the listener and flags, and finally the
        // superclass cleanup.
        if (adResultTracker != null) {
            adResultTracker.release();
        }
        if (mediaTracker != null) {
            mediaTracker.release();
            mediaTracker = null;
        }
        if (adObject != null) {
            adObject.release();
            adObject = null;
        }

        getEventListener().unregister(durationLimitTimer);
        durationLimitTimer = null;
        adBlocked = false;
        adBlockReported = false;
        super.destroy();
    }

    /** bindAdWithType, under the names some network handlers call it. */
    public void initAdapter(Object adView, @NonNull AdContainer container, @Nullable AdDataSource dataSource) {
        bindAdWithType(adView, container, dataSource, null);
    }

    public void setupUCL(Object adView, @NonNull AdContainer container, @Nullable AdDataSource dataSource) {
        bindAdWithType(adView, container, dataSource, null);
    }

    /** A shown ad goes through onAdShown and handleOnAdDisplayed, the names some handlers give the display step. */
    @Override
    public void onAdDisplayed(@Nullable Object adObject) {
        displayTime = System.currentTimeMillis();
        onAdShown(adObject);
    }

    public void onAdShown(@Nullable Object adObject) {
        handleOnAdDisplayed(adObject);
    }

    public void handleOnAdDisplayed(@Nullable Object adObject) {
        super.onAdDisplayed(adObject);
    }

    /** A new config for the ads that come after, under the names some handlers give it. */
    public void onConfigChanged() {
    }

    public void onRefresh() {
    }

    public void onReset() {
    }

    /** The hooks that the JSON handlers give for the ad object, its extracted data and its JSON. */
    @Nullable
    public Object resolveAdObject(@Nullable Object adView) {
        return adView;
    }

    @Nullable
    public Object resolveAdView(@Nullable Object adView) {
        return resolveAdObject(adView);
    }

    @Nullable
    public Object processResult(@Nullable Object adObject, @Nullable String result) {
        return adObject;
    }

    @Nullable
    public Object convertData(@Nullable Object adObject, @Nullable String result) {
        return processResult(adObject, result);
    }

    @Nullable
    public Object adaptObject(@Nullable Object adObject, @Nullable String result) {
        return processResult(adObject, result);
    }

    @Nullable
    public Object injectJs(@Nullable Object adObject, @Nullable String result) {
        return processResult(adObject, result);
    }

    @Nullable
    public Object getAdData(@Nullable Object adObject) {
        return null;
    }

    @Nullable
    public org.json.JSONObject getJsonData(@NonNull Object data) {
        return null;
    }

    @Nullable
    public org.json.JSONObject extractJsonData(@NonNull Object data) {
        return getJsonData(data);
    }

    /** bindAd's step, under the names some network handlers give it. */
    public void initMediatorData(@Nullable Object adView, @Nullable AdContainer container) {
    }

    public void loadAd(@Nullable Object adView, @Nullable AdContainer container) {
    }

    public void createMetaDataExtractor(@Nullable Object adView, @Nullable AdContainer container) {
    }

    /** The data holder, under the names some network handlers give it. */
    @Nullable
    public AdDataHolder getAdAdapter() {
        return adObject;
    }

    public void setAdAdapter(@Nullable AdDataHolder adAdapter) {
        adObject = adAdapter;
    }

    @Nullable
    public BaseAdContainer getAdContentHandler() {
        return adObject instanceof BaseAdContainer ? (BaseAdContainer) adObject : null;
    }

    public void setAdContentHandler(@Nullable BaseAdContainer adContentHandler) {
        adObject = adContentHandler;
    }

    /** The WebView of a creative in an activity or a view. */
    @Nullable
    public WebView findWebView(@Nullable Object from) {
        return WebViewFinder.findWebView(from);
    }

    /** getAdHandler, getParams and getEventRegistry, under the names some network handlers call them. */
    @Nullable
    public FeatureManager getEnvironment() {
        return getAdHandler();
    }

    @NonNull
    public AdHolder getAdInfo() {
        return getParams();
    }

    @NonNull
    public AdHolder getAdDataProvider() {
        return getParams();
    }

    @NonNull
    public WebViewExtractor getIdentifier() {
        return getEventRegistry();
    }

}
