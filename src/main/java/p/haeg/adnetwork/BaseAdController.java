/*
 * Runs one verification pass over a native ad. renderAd preloads the ad, tells the data holder it
 * loaded, extracts the JSON response and builds an AdPresenter. evaluateAd then runs the block
 * rules and reports the ad as displayed or blocked. getAdResult chains the two, turns any failure
 * into UNKNOWN, and then calls onShow. onShow releases the presenter, holder and loader and nulls
 * most fields, so a later pass fails inside the catch and yields UNKNOWN. Subclasses supply
 * createAdInfo and preloadAd, and they must set adAdapter and responseParser before getAdResult
 * runs.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdController<T> implements AdWrapper {
    @NonNull
    public final EventBus adContext;
    public String adSlotId;
    public BlockRulesEngine rulesEngine;
    public AHListener listener;
    @Nullable
    public DataEnricher adConfig;
    /**
     * Collects merged results; getAdResult resets it to UNKNOWN at the start of each pass.
     */
    @NonNull
    public AdResult adResult;
    @Nullable
    public InAppBidding bidding;
    @Nullable
    public AbstractAdNetwork adLoader;
    @Nullable
    public JsonAdExtractor responseParser;
    /**
     * Whether it is non-null sets the presenter's flag in renderAd; onShow resets it and drops it.
     */
    @Nullable
    public AdQualityTimeoutListener renderTracker;
    public AdPresenter<T> adPresenter;
    @NonNull
    public final AdContext eventReporter;
    @NonNull
    public final AdFormat adFormat;
    @Nullable
    public T adObject;

    /**
     * renderAd uses it without a null check, so it must be set before then; onDestroy and onShow
     * allow null.
     */
    public AdDataHolder adAdapter;

    public BaseAdController(
        @NonNull MediationParams mediation,
        @Nullable DataEnricher adConfig
    ) {
        this.adFormat = mediation.getAdFormat();
        // Unchecked generic cast: a wrong ad view type is not caught here and only fails where T
        // is used.
        this.adObject = (T) mediation.getAdView();
        this.eventReporter = new AdContext();
        this.listener = mediation.getAhListener();
        this.rulesEngine = new BlockRulesEngine();
        this.adResult = new AdResult(AdStateResult.UNKNOWN);
        this.adConfig = adConfig;
        this.bidding = mediation.getInAppBidding();
        this.adSlotId = mediation.getAdSlotId();
        this.adContext = new EventBus(IoDispatcherHolder.scope());
    }

    public abstract AdRequest createAdInfo(@NonNull T controller, @Nullable JSONObject response);

    public abstract void preloadAd(@NonNull T controller);

    @NonNull
    public JSONObject renderAd() {
        // Order matters: the subclass preload runs first, then the holder learns of the load, and
        // only after that is the JSON pulled through the holder's data extractor.
        preloadAd(adObject);
        adAdapter.onAdLoaded(adObject);
        JSONObject response = responseParser.extractJson(adObject, adAdapter.getDataExtractor());
        adPresenter = new AdPresenter<>(
            prepareAdData(adObject, response),
            adAdapter,
            adConfig,
            adFormat,
            adObject,
            adContext,
            renderTracker != null,
            false
        );
        // configure runs before process, so the presenter has the slot, holder, format type and
        // enricher before it handles the response.
        adPresenter.configure(adSlotId, adAdapter, adAdapter.getAdFormatType(), adConfig);
        adPresenter.process(adObject, response);
        return response;
    }

    public final AdRequest prepareAdData(@NonNull T controller, @Nullable JSONObject response) {
        AdRequest adInfo = createAdInfo(controller, response);
        // The request is always marked NATIVE and keeps the controller's own format as the parent;
        // the holder's ad unit id fills both the unit id and the location.
        adInfo.setAdFormat(AdFormat.NATIVE);
        adInfo.setParentAdFormat(adFormat);
        adInfo.setAdUnitId(adAdapter.getAdUnitId());
        adInfo.setLocation(adAdapter.getAdUnitId());
        return adInfo;
    }

    /**
     * Needs responseParser and adPresenter set; adPresenter exists only after renderAd. Without a loader the
     * controller's own ad is parsed.
     * Block reasons are the union of rules run on the loader response and on the rendered
     * response.
     */
    public final AdResult evaluateAd(JSONObject response) throws JSONException {
        AdResult blockResult = new AdResult(AdStateResult.UNKNOWN);
        // When a loader is present, its reference is parsed instead of the controller's own ad.
        JSONObject enrichedResponse = responseParser.toJson(adLoader != null ? adLoader.ensureReference() : adObject);
        Set<MediationInfo> blockReasons = rulesEngine.evaluate(enrichedResponse);
        blockReasons.addAll(parseBlockReasons(adObject, response));
        // With no reason at all, the state becomes VERIFIED, is merged into adResult and is
        // reported as displayed; nothing is reported as blocked.
        if (blockReasons.isEmpty()) {
            blockResult.changeAdStateIfNeeded(AdStateResult.VERIFIED);
            adResult.merge(blockResult);
            eventReporter.reportAdDisplayed(adObject, AdFormat.NATIVE, adAdapter.getSdk(), adSlotId, renderTracker, listener);
            return blockResult;
        }
        Set<AdBlockReason> blockedReasons = new HashSet<>();
        Set<AdBlockReason> reportedReasons = new HashSet<>();
        // Every reason raises the state and adds its AdBlockReason, but only BLOCK_AND_SEND and
        // REPORT_AND_SEND reasons are sorted and sent to the presenter.
        for (MediationInfo blockReason : blockReasons) {
            blockResult.changeAdStateIfNeeded(blockReason.getAdState());
            blockResult.blockReasons.add(blockReason.getBlockReason());
            switch (blockReason.getAction(false)) {
                case BLOCK_AND_SEND:
                    blockedReasons.add(blockReason.getBlockReason());
                    adPresenter.reportBlockReason(adObject, response, blockReason, true, false);
                    break;
                case REPORT_AND_SEND:
                    reportedReasons.add(blockReason.getBlockReason());
                    adPresenter.reportBlockReason(adObject, response, blockReason, false, false);
                    break;
            }
        }
        // Example: a single REPORT_AND_SEND reason leaves blockedReasons empty, so the ad is
        // reported as displayed and then also reported as blocked with that reason in
        // reportedReasons.
        if (blockedReasons.isEmpty()) {
            eventReporter.reportAdDisplayed(adObject, AdFormat.NATIVE, adAdapter.getSdk(), adSlotId, renderTracker, listener);
        }
        eventReporter.reportAdBlocked(adObject, adFormat, adAdapter.getSdk(), adAdapter.getTrackingId(adObject), adAdapter.getAdUnitId(), listener, null, blockedReasons, reportedReasons);
        adResult.merge(blockResult);
        return blockResult;
    }

    @NonNull
    public AdHolder createAdSession(
        @NonNull Object referent,
        @NonNull AdContainer container,
        @NonNull String typePrefix
    ) {
        // Makes a new holder on each call that shares this controller's reporter, bus, listener
        // and bidding; typePrefix is stored as its tag.
        AdHolder session = new AdHolder(eventReporter, container, referent, adContext, listener, null, bidding);
        session.setTag(typePrefix);
        return session;
    }

    @Override
    public void onClose() {
        if (adPresenter != null) {
            adPresenter.onAdClosed();
        }
    }

    @Override
    public void onDestroy() {
        // No adapter when the ad's network could not be read: nothing was loaded to pause.
        if (adAdapter != null) {
            adAdapter.pause();
        }
        if (adPresenter != null) {
            adPresenter.onAdDestroyed();
        }
    }

    @Override
    public void onShow() {
        // Releases in order: presenter, then holder, then loader. adResult only releases its
        // resources and stays non-null, so getResult keeps working.
        if (adPresenter != null) {
            adPresenter.release();
        }
        if (adAdapter != null) {
            adAdapter.destroy();
        }
        adObject = null;
        bidding = null;
        rulesEngine = null;
        listener = null;
        if (renderTracker != null) {
            renderTracker.reset();
            renderTracker = null;
        }
        adResult.releaseResources();
        adConfig = null;
        responseParser = null;
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onLoad(@Nullable Object data) {

    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    public boolean isInvalidLoader(@Nullable AbstractAdNetwork loader, @Nullable String field) {
        // Only a null loader counts as invalid; field is not looked at.
        return loader == null;
    }

    @NonNull
    public final Set<MediationInfo> parseBlockReasons(@NonNull T params, @Nullable JSONObject adResponse) {
        Set<MediationInfo> result;
        // A missing response, or a JSONException thrown while normalizing or evaluating, gives an
        // empty set, so evaluateAd goes on with the loader-side reasons alone.
        if (adResponse == null) {
            result = new HashSet<>();
        } else {
            try {
                JSONObject json = AdJsonNormalizer.normalize(adResponse);
                result = rulesEngine.evaluate(json);
            } catch (JSONException e) {
                result = new HashSet<>();
            }
        }
        return result;
    }

    @Override
    @NonNull
    public AdResult getResult() {
        return adResult;
    }

    @Override
    public AdResult getAdResult() {
        // adResult is replaced first so that results from an earlier pass are not merged in.
        adResult = new AdResult(AdStateResult.UNKNOWN);
        AdResult result = new AdResult(AdStateResult.UNKNOWN);

        try {
            // Failures in renderAd are caught here too, and onShow runs afterwards whether or not
            // the pass succeeded.
            result = evaluateAd(renderAd());
        } catch (Exception e) {
            // evaluation failures leave the result UNKNOWN
        }
        onShow();
        return result;
    }
}
