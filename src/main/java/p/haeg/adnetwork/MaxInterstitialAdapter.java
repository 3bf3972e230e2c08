/*
 * Wraps a MaxInterstitialAd by giving the SDK adListener, returned from createAdView, in place of
 * the app's own MaxAdListener. Each event then goes both to the internal adHandler and to that app
 * listener. On load it resets per-ad state, keeps a weak reference to the ad and builds an
 * AdContainer from which AdNetworkFactory makes the handler. Only after that scheduled work does
 * it post the app's onAdLoaded. displayed and hiddenHandled let the hidden event go through at
 * most once per shown ad, whether the SDK sends it or onAdBlocked forces the close.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaxInterstitialAdapter extends AdHandlerBase<MaxInterstitialAd> {
	/**
	 * Set by the first hidden event of an ad and cleared by resetAdState, so onAdHidden's body
	 * runs at most once per load.
	 */
	public final AtomicBoolean hiddenHandled = new AtomicBoolean(false);
	/**
	 * Set when the SDK reports display; hidden events that arrive before it are ignored.
	 */
	public final AtomicBoolean displayed = new AtomicBoolean(false);
	/**
	 * Holds the last loaded ad weakly so it can be replayed as a hidden event without keeping the
	 * ad alive.
	 */
	public WeakReference<MaxAd> loadedAdRef = null;

	public long lastClickTime;
	/**
	 * The app's listener from the params; it may be null, so every forward checks it.
	 */
	public final MaxAdListener listener;

	public final MaxAdListener adListener = new MaxAdListener() {
		@Override
		public void onAdLoaded(@NonNull MaxAd maxAd) {
			resetAdState();
			loadedAdRef = new WeakReference<>(maxAd);
			// handleAdLoaded runs as the scheduled task, and the app's onAdLoaded is posted only
			// from the result callback, so the handler exists before the app hears of the load.
			CallbackScheduler.getInstance().schedule(
					new CallbackTask(() -> handleAdLoaded(maxAd)),
					r -> onScheduledLoad(maxAd, r)
			);
		}

		@Override
		public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
			if (listener != null) listener.onAdLoadFailed(adUnitId, error);
		}

		@Override
		public void onAdDisplayed(@NonNull MaxAd maxAd) {
			displayed.set(true);
			eventTracker.markShown();
			if (adHandler != null) adHandler.onAdDisplayed(viewRef.get());
			if (listener != null) listener.onAdDisplayed(maxAd);
		}

		@Override
		public void onAdHidden(@NonNull MaxAd maxAd) {
			if (!displayed.get()) return;
			if (hiddenHandled.get()) return;
			hiddenHandled.set(true);
			if (adHandler != null) {
				adHandler.onAdClosed();
				adHandler.onStop();
			}
			if (listener != null) {
				// The internal handler is closed and stopped at once, but the app's onAdHidden is
				// delayed by one second.
				ClassChecker.toSchedule(() -> notifyAdHidden(maxAd), TimeUnit.SECONDS.toMillis(1L));
			}
		}

		@Override
		public void onAdClicked(@NonNull MaxAd maxAd) {
			long thisTime = System.currentTimeMillis();
			// Ignore clicks that follow the previous one within 200 ms
			if (thisTime - lastClickTime < 200) {
				return;
			}
			// Only accepted clicks move the mark. With clicks at 0, 150 and 300 ms, the 150 ms
			// click is dropped and the 300 ms click passes, since 300 - 0 >= 200.
			lastClickTime = thisTime;

			if (adHandler != null) adHandler.onAdClicked();
			if (listener != null) listener.onAdClicked(maxAd);
		}

		@Override
		public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError error) {
			if (listener != null) listener.onAdDisplayFailed(maxAd, error);
		}

		private void notifyAdLoaded(MaxAd ad) {
			if (listener != null) {
				listener.onAdLoaded(ad);
			}
		}

		private void handleAdLoaded(MaxAd maxAd) {
			// Without a live ad object no handler is built, yet the app is still told of the load
			// through onScheduledLoad.
			if (viewRef != null && viewRef.get() != null) {
				AdContainer adContainer = buildAdData(viewRef.get(), null, null);
				adContainer.setPlacement(maxAd.getCreativeId());
				adContainer.setNetworkAdUnitId(maxAd.getNetworkPlacement());

				MaxAdUtils instance = MaxAdUtils.INSTANCE;
				adContainer.setExtraData(instance.getNetworkCredentials(maxAd));

				String className;
				// With in-app bidding, the name comes from the extras' "adapter_class" and falls
				// back to the MaxAd's adapter class when that key or the extras are absent.
				if (inAppBidding != null) {
					className = adContainer.getExtras() != null ? adContainer.getExtras().getString("adapter_class") : null;
					if (className == null) {
						className = instance.getAdapterClassName(maxAd);
					}
				} else {
					className = instance.getAdapterClassName(maxAd);
				}
				AdHolder adNetworkParams = createAdHandle(maxAd, adContainer, className);
				adResult = AdNetworkFactory.INSTANCE.create(adNetworkParams);


				// Returns before adHandler is reassigned when isAdResultMissing rejects the
				// factory result for INTERSTITIAL.
				if (isAdResultMissing(adResult, AdFormat.INTERSTITIAL)) {
					return;
				}

				adHandler = adResult.getHandler();

				if (adHandler != null) {
					adHandler.onAdLoaded(adResult.ensureReference());
				}
			}
		}

		private void onScheduledLoad(MaxAd maxAd, Object result) {
			ClassChecker.post(() -> notifyAdLoaded(maxAd));
		}

		private void notifyAdHidden(MaxAd ad) {
			listener.onAdHidden(ad);
		}
	};

	public MaxInterstitialAdapter(@NonNull MediationParams params) {
		super(params);
		// The params listener must be a MaxAdListener, or this cast throws ClassCastException.
		this.listener = (MaxAdListener) params.getCallback();
		init();

		// Seeding the mark with construction time means a click within 200 ms of construction is
		// also dropped.
		lastClickTime = System.currentTimeMillis();
	}

	@Override
	@Nullable
	public Object createAdView() {
		// Returns the wrapping listener rather than a view.
		return adListener;
	}

	@Override
	public void initBannerListener() {
		// no-op
	}

	@Override
	public void attachListener() {
	}

	@Override
	public void registerBlockListener() {
		// Adds a BEFORE_AD_FORCE_CLOSED handler to eventsData before the base class registers its
		// own events.
		eventsData.add(new EventBusParams<>(AdEvent.BEFORE_AD_FORCE_CLOSED, this::onBeforeForceClose));
		super.registerBlockListener();
	}

	@Override
	public kotlin.Unit onAdBlocked(@Nullable AdBlockReason[] adBlockReason) {
		super.onAdBlocked(adBlockReason);
		// Runs only when the SDK's adapter-listener class is present. It resolves that listener
		// from the ad by reflection and tells it the ad was hidden, then stops the handler. Last,
		// it replays the hidden event so the app is notified, and the displayed and hiddenHandled
		// guards keep that to one notification.
		if (ClassChecker.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener")) {
			MaxInterstitialAdapterListener resolve = ReflectionHelper.find(
					ReflectionId.APPLOVIN_INTERSTITIAL_ADAPTER_LISTENER,
					MaxInterstitialAdapterListener.class,
					viewRef.get(),
					4
			);
			if (resolve != null) {
				resolve.onInterstitialAdHidden();
			}

			if (adHandler != null) {
				adHandler.onStop();
			}

			notifyHiddenIfDisplayed();
		}
		return kotlin.Unit.INSTANCE;
	}

	@NonNull
	public AdContainer buildAdData(@NonNull MaxInterstitialAd value, String placement, Object loadInfo) {
		adUnitId = value.getAdUnitId();
		return new AdContainer(AdSdk.MAX, value, AdFormat.INTERSTITIAL, adUnitId);
	}

	public final kotlin.Unit onBeforeForceClose(@Nullable Object o) {
		// Hands the current ad to MaxAdUtils.injectEnumState just before the forced close.
		MaxAdUtils.INSTANCE.injectEnumState(viewRef.get(), 0);
		return kotlin.Unit.INSTANCE;
	}

	@Override
	public void resetAdState() {
		super.resetAdState();
		// Clears the guards so the next ad's display and hide are tracked from scratch.
		hiddenHandled.set(false);
		displayed.set(false);
		if (loadedAdRef != null) loadedAdRef.clear();
		loadedAdRef = null;
	}

	public final void notifyHiddenIfDisplayed() {
		// Replays the hidden callback only if the ad was shown and is still reachable;
		// hiddenHandled stops a second notice if the SDK also reports the hide.
		if (displayed.get() && loadedAdRef != null && loadedAdRef.get() != null) {
			adListener.onAdHidden(loadedAdRef.get());
		}
	}
}
