/*
 * Intercepts an MBInterstitialHandler's callbacks. initBannerListener reads the app's
 * InterstitialListener off the handler by reflection, and attachListener installs adListener in
 * its place. adListener then passes each event first to an internal MintegralInterstitialAd
 * handler and then to the app's listener. Each successful load resets state and builds a fresh
 * handler for the ad. onShow puts the app's listener back on the handler before showing and drops
 * its own reference.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralInterstitialAdapter extends AdHandlerBase<MBInterstitialHandler> {
	/**
	 * The app's listener as captured by initBannerListener; null before that and after onShow.
	 */
	public InterstitialListener interstitialListener = null;

	public final InterstitialListener adListener = new InterstitialListener() {
		@Override
		public void onInterstitialLoadSuccess(MBridgeIds mBridgeIds) {
			resetAdState();
			// Builds a new handler for each load from the current handler object, after
			// resetAdState has cleared the previous ad's state.
			adHandler = new MintegralInterstitialAd(new AdHolder(eventTracker, buildAdData(viewRef.get(), null, null), viewRef.get(), eventBus, ahListener, null, inAppBidding));
			adHandler.onAdLoaded(viewRef.get());

			if (interstitialListener != null)
				interstitialListener.onInterstitialLoadSuccess(mBridgeIds);
		}

		@Override
		public void onInterstitialLoadFail(MBridgeIds mBridgeIds, String s) {
			// Load failures only reach the app; the internal handler never sees them.
			if (interstitialListener != null)
				interstitialListener.onInterstitialLoadFail(mBridgeIds, s);
		}

		@Override
		public void onInterstitialShowSuccess(MBridgeIds mBridgeIds) {
			if (adHandler != null)
				adHandler.onAdDisplayed(mBridgeIds);

			if (interstitialListener != null)
				interstitialListener.onInterstitialShowSuccess(mBridgeIds);
		}

		@Override
		public void onInterstitialShowFail(MBridgeIds mBridgeIds, String s) {
			if (interstitialListener != null)
				interstitialListener.onInterstitialShowFail(mBridgeIds, s);
		}

		@Override
		public void onInterstitialAdClick(MBridgeIds mBridgeIds) {
			if (adHandler != null)
				adHandler.onAdClicked();

			if (interstitialListener != null)
				interstitialListener.onInterstitialAdClick(mBridgeIds);
		}

		@Override
		public void onInterstitialClosed(MBridgeIds mBridgeIds) {
			if (adHandler != null)
				adHandler.onAdClosed();

			if (interstitialListener != null)
				interstitialListener.onInterstitialClosed(mBridgeIds);
		}

	};

	public MintegralInterstitialAdapter(@NonNull MediationParams mediationParams) {
		super(mediationParams);
		init();
	}

	@Override
	public void initBannerListener() {
		interstitialListener = ReflectionHelper.resolve(ReflectionId.MINTEGRAL_INTERSTITIAL_LISTENER_OBJECT, InterstitialListener.class, viewRef.get(), 3);
	}

	@Override
	public void attachListener() {
		// Nothing is installed if the handler object is no longer available.
		if (viewRef != null && viewRef.get() != null) {
			viewRef.get().setInterstitialListener(adListener);
		}
	}

	@NonNull
	public AdContainer buildAdData(MBInterstitialHandler value, String placement, Object loadInfo) {
		AdContainer adData = new AdContainer(AdSdk.MINTEGRAL, value, AdFormat.INTERSTITIAL);
		adData.setPlacement(placement);
		return adData;
	}

	@Override
	public void onShow() {
		if (viewRef != null && viewRef.get() != null) {
			// Once the app's listener is restored, the wrapper no longer receives the show, click
			// or close events.
			viewRef.get().setInterstitialListener(interstitialListener);
		}
		super.onShow();
		interstitialListener = null;
	}

	@Nullable
	@Override
	public Object createAdView() {
		// No view is used; attachListener installs the listener straight on the handler.
		return null;
	}
}
