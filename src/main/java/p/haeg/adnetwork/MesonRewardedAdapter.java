/*
 * Verifies a rewarded ad object reached through direct mediation. If getDirectMediationReason
 * yields a reason, verifyAd reports the ad as not verified through the timeout listener and stops.
 * Otherwise it builds an AdContainer from the ad and its parameters, gets a network result from
 * AdNetworkFactory and lets that result's handler decide the VerificationStatus. notifyDisplayed
 * forwards the display to the same handler, so it reaches nothing unless verifyAd built one first.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public class MesonRewardedAdapter extends BaseMediationAdapter {

	public MesonRewardedAdapter(@NonNull MediationParams mediationParams) {
		super(mediationParams);
	}

	@Override
	public VerificationStatus verifyAd(@NonNull Object ad, @Nullable String inputAdUnitId, @NonNull AdSdk adSdk, @Nullable String adType, @Nullable String userAdUnitId, @Nullable String placement, @Nullable String detectedPlacement, @Nullable Map<?, ?> customParams, @Nullable AdQualityTimeoutListener timeoutListener) {
		// The base call runs first; reportNotVerified then reads the timeoutListener field, not
		// this parameter.
		super.verifyAd(ad, inputAdUnitId, adSdk, adType, userAdUnitId, placement, detectedPlacement, customParams, timeoutListener);

		if (reportNotVerified(adSdk, ad)) {
			return VerificationStatus.DO_NOT_WAIT;
		}

		String adUnit = "";
		// The container's unit ID stays "" when customParams lacks "ad_unit_id".
		if (customParams != null && customParams.containsKey("ad_unit_id")) {
			adUnit = customParams.get("ad_unit_id").toString();
		}

		AdContainer adData = createAdData(ad, adUnit, inputAdUnitId);
		// The input unit ID goes into extra data and userAdUnitId becomes the network unit ID; the
		// detected placement wins over the given one.
		adData.setExtraData((Object) inputAdUnitId);
		adData.setPlacement(detectedPlacement != null ? detectedPlacement : placement);
		adData.setCustomParams(customParams, adFormat);
		adData.setNetworkAdUnitId(userAdUnitId);
		adData.setAdSdk(adSdk);
		AdHolder adNetworkParams = createAdNetworkParams(ad, adData, timeoutListener);
		adNetwork = AdNetworkFactory.INSTANCE.create(adNetworkParams);

		// Every path that ends without a handler answers DO_NOT_WAIT.
		if (adNetwork == null) {
			return VerificationStatus.DO_NOT_WAIT;
		}

		adInstance = adNetwork.getHandler();
		if (adInstance != null) {
			adInstance.onAdLoaded(adNetwork.ensureReference());
			return adInstance.getVerificationStatus();
		}

		return VerificationStatus.DO_NOT_WAIT;
	}

	@NonNull
	public AdContainer createAdData(@NonNull Object ad, String inputAdUnitId, Object loadInfo) {
		return new AdContainer(AdSdk.MESON, ad, AdFormat.REWARDED, inputAdUnitId);
	}

	@Override
	public void verifyAd(@NonNull Object ad, @Nullable String inputAdUnitId, @NonNull AdSdk adSdk, @Nullable String adType, @Nullable String userAdUnitId, @Nullable String placement, @Nullable String detectedPlacement, @Nullable Map<?, ?> customParams, @Nullable AdQualityListener adQualityListener) {
		super.verifyAd(ad, inputAdUnitId, adSdk, adType, userAdUnitId, placement, detectedPlacement, customParams, adQualityListener);
		if (adInstance != null) {
			adInstance.onAdDisplayed(ad);
		}
	}

	public final boolean reportNotVerified(AdSdk sdk, Object ad) {
		DirectMediationAdNotVerifyReason mediationReason = getNotVerifyReason(sdk);
		// Needs both a reason and a listener; a reason with no listener lets verification go
		// ahead.
		if (mediationReason != null && timeoutListener != null) {
			timeoutListener.onAdNotVerified(ad, AdFormat.REWARDED, mediationReason, sdk.getId(), sdk.getName(), System.currentTimeMillis());
			return true;
		}
		return false;
	}
}
