/*
 * Holds what the handlers know about one loaded ad. The publisher's ad object is held weakly. The
 * format, the ad unit id (null becomes "") and the origin SDK are fixed at construction. Extras,
 * custom params, size, response id, network ad unit id and placement are filled in later through
 * setters. Several getters return the same field under different names. getStringExtra resolves a
 * value from extras first, then from the network ad unit id, then from the placement id. clear
 * drops the referent and every mutable field except adSize and adSdk, and leaves the final fields
 * as they are.
 */
package p.haeg.adnetwork;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AdContainer {

    public Bundle extras;
    public String responseId;
    public Object extraData;
    public Map<String, Object> customParams;

    public AdSize adSize;

    @NonNull
    public final AdFormat adFormat;

    @NonNull
    public final String placementId;
    public final Double price;

    /**
     * Starts as NONE and changes only through setAdSdk or a direct write. The constructors store
     * their SDK argument in adSdkOrigin instead.
     */
    public AdSdk adSdk = AdSdk.NONE;
    public String networkAdUnitId;
    public final AdSdk adSdkOrigin;

    /**
     * A weak reference, so this container does not keep the publisher's ad object alive.
     * getReferent and its aliases return null once the object is collected or after clear.
     */
    private final WeakReference<Object> referent;

    public String placement;

    public AdContainer(@NonNull AdSdk adSdk, @NonNull Object referent, @NonNull AdFormat adFormat) {
        this(adSdk, referent, adFormat, null, null, null);
    }

    public AdContainer(@NonNull AdSdk adSdk, @NonNull Object referent, @NonNull AdFormat adFormat, @Nullable String placementId) {
        this(adSdk, referent, adFormat, placementId, null, null);
    }

    public AdContainer(@NonNull AdSdk adSdkOrigin, @NonNull Object referent, @NonNull AdFormat adFormat, @Nullable String placementId, @Nullable String placement, @Nullable Double price) {
        this.adSdkOrigin = adSdkOrigin;
        this.referent = new WeakReference<>(referent);
        this.adFormat = adFormat;
        // Normalised to "", so getPlacementId and getAdUnitId never return null, and
        // getStringExtra's last fallback is never null either.
        this.placementId = placementId == null ? "" : placementId;
        this.placement = placement;
        this.price = price;
    }

    @NonNull
    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void setExtras(@Nullable Bundle extras) {
        this.extras = extras;
    }

    public void setAdSdk(@NonNull AdSdk adSdk) {
        // Maps null to NONE, so getAdSdk keeps its non-null contract.
        this.adSdk = adSdk != null ? adSdk : AdSdk.NONE;
    }

    public void setExtraData(@Nullable Object data) {
        this.extraData = data;
        // A network's credentials are the container's extras.
        if (data instanceof Bundle) {
            extras = (Bundle) data;
        }
    }

    @SuppressWarnings("unchecked")
    public void setCustomParams(@Nullable Map<?, ?> params, AdFormat adFormat) {
        // The cast is unchecked and stores the caller's own map, so clear later empties that same
        // map.
        customParams = (Map<String, Object>) params;
        // A size is derived only when both keys are present, and their values must be Numbers. For
        // example, width 320.0 and height 50 give AdSize(format, 320, 50) through intValue, while
        // a String value throws ClassCastException.
        if (customParams != null && customParams.containsKey("width") && customParams.containsKey("height")) {
            adSize = new AdSize(adFormat, ((Number) customParams.get("width")).intValue(), ((Number) customParams.get("height")).intValue());
        }
    }

    public void setSize(AdSize size) {
        adSize = size;
    }

    @NonNull
    public AdSize getSizeOrDefault(@NonNull AdFormat format) {
        // The default is not stored, so while adSize is null each call builds a new AdSize for the
        // given format.
        return adSize == null ? new AdSize(format) : adSize;
    }

    @NonNull
    public AdSdk getAdSdk() {
        return adSdk;
    }

    public void setNetworkAdUnitId(@Nullable String networkAdUnitId) {
        this.networkAdUnitId = networkAdUnitId;
    }

    @Nullable
    public String getNetworkAdUnitId() {
        return networkAdUnitId;
    }

    public void setResponseId(@Nullable String responseId) {
        this.responseId = responseId;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }

    public void setPlacement(@Nullable String placement) {
        this.placement = placement;
    }

    @Nullable
    public String getResponseId() {
        return responseId;
    }

    @Nullable
    public Object getExtraData() {
        return extraData;
    }

    @Nullable
    public Bundle getExtras() {
        return extras;
    }

    @Nullable
    public Object getReferent() {
        return referent.get();
    }

    @NonNull
    public AdSdk getAdSdkOrigin() {
        return adSdkOrigin;
    }

    /** The mediator that served the ad: the SDK the wrapper was made for. */
    @NonNull
    public AdSdk getMediatorSdk() {
        return adSdkOrigin;
    }

    @NonNull
    public AdSdk getMediationSdk() {
        return adSdkOrigin;
    }

    /** The ad unit the mediator loaded the ad for. */
    @NonNull
    public String getAdUnitId() {
        return placementId;
    }

    /** The publisher's ad object, under the names some handlers give it. */
    @Nullable
    public Object getMediatorData() {
        return getReferent();
    }

    @Nullable
    public Object getTag() {
        return getReferent();
    }

    @Nullable
    public String getStringExtra(@Nullable String key) {
        String value = "";
        // A null key is looked up as "".
        if (key !=  null) {
            value = key;
        }

        BaseBundle extras = getExtras();
        String result = null;
        if (extras != null) {
            Object extra = extras.get(value);
            if (extra != null) {
                // Assumes the stored extra is a String; any other type throws ClassCastException.
                result = (String) extra;
            }
        }
        // Fallback chain: the extras value, else a non-empty networkAdUnitId, else placementId.
        // For example, with no extras, networkAdUnitId "" and placementId "abc", this returns
        // "abc".
        return result == null ? !TextUtils.isEmpty(getNetworkAdUnitId()) ? getNetworkAdUnitId() : getPlacementId() : result;
    }

    /** getStringExtra, as the DT Exchange factory reads the spot id the mediator was given. */
    @Nullable
    public String getSpotValue(@Nullable String key) {
        return getStringExtra(key);
    }

    public boolean hasResponseId() {
        return !TextUtils.isEmpty(responseId);
    }

    /** getValueForSdk, under the name the Yandex holder calls it. */
    @Nullable
    public String getCreativeId(AdSdk checkSdk, AdSdk requestSdk) {
        return getValueForSdk(checkSdk, requestSdk);
    }

    /** The ad's own view, when the mediator's ad is one. */
    @Nullable
    public Object getAdView() {
        return getReferent();
    }

    public void release() {
        clear();
    }

    @Nullable
    public String getValueForSdk(AdSdk checkSdk, AdSdk requestSdk){
        // Returns placement only when both arguments are the same enum constant; otherwise it
        // returns null.
        return checkSdk == requestSdk ? placement : null;
    }

    public void clear() {
        if (referent != null) {
            // After this, getReferent and every alias of it return null.
            referent.clear();
        }
        extras = null;
        extraData = null;
        placement = null;
        if (customParams != null) {
            customParams.clear();
        }
        extras = null;
        networkAdUnitId = null;
        responseId = null;
    }
}
