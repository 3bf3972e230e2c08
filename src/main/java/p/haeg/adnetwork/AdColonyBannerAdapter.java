/*
 * Routes an AdColony banner request's callbacks through adViewListener. Most callbacks run the
 * base listener's version first and then the app's own listener, which is taken from the mediation
 * params. A filled request stores the ad view on the wrapper, builds an AdHolder and asks
 * AdNetworkFactory for a handler, which becomes both adInstance and adHandler. That handler gets
 * onAdLoaded on fill and onStop when the banner closes.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

public class AdColonyBannerAdapter extends AdHandlerBase<AdColonyBannerWrapper> {

    @Nullable
    public final AdColonyAdViewListener externalListener;
    /** The handler of the banner filled last; also the wrapper's adHandler. */
    @Nullable
    public AdInstance adInstance;

    @Nullable
    @Override
    public Object createAdView() {
        // Returns the listener object rather than a view, so callers get adViewListener from here.
        return adViewListener;
    }

    public final AdColonyAdViewListener adViewListener = new AdColonyAdViewListener() {

        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            if (externalListener != null) {
                externalListener.onClicked(ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyAdView ad) {
            // Must come first: createAdContainer reads the zone id through getAdColonyAdView, so
            // building the container earlier would read a stale or missing view.
            viewRef.get().setAdColonyAdView(ad);
            reloadAd();
            AdHolder adHolder = new AdHolder(eventTracker, createAdContainer(viewRef.get(), null, null), ad, eventBus, ahListener, null, inAppBidding);
            adHolder.setContainer(viewRef.get().getContainer());
            // The banner is AdColony's own: its handler is AdColony's.
            adHolder.getMediatorData().setAdSdk(AdSdk.ADCOLONY);
            adResult = AdNetworkFactory.create(adHolder);
            // When no banner result is produced, adInstance is null and adHandler is cleared with
            // it, so later callbacks such as onClosed skip the handler.
            adInstance = isAdResultMissing(adResult, AdFormat.BANNER) ? null : adResult.getHandler();
            adHandler = adInstance;
            if (adInstance != null) {
                adInstance.onAdLoaded(ad);
            }
            // The app hears of the fill only after the handler has received onAdLoaded.
            if (externalListener != null) {
                externalListener.onRequestFilled(ad);
            }
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            if (externalListener != null) {
                externalListener.onOpened(ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (externalListener != null) {
                externalListener.onRequestNotFilled(zone);
            }
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            // Stops the handler of the most recently filled banner, if the factory produced one.
            if (adInstance != null) {
                adInstance.onStop();
            }
            if (externalListener != null) {
                externalListener.onClosed(ad);
            }
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            if (externalListener != null) {
                externalListener.onLeftApplication(ad);
            }
        }

    };


    public AdColonyBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The cast is unchecked, so a publisher listener of another type throws ClassCastException
        // here. It is assigned before initListeners runs.
        externalListener = (AdColonyAdViewListener) mediationParams.getPublisherListener();
        initListeners();
    }

    @NonNull
    public AdContainer createAdContainer(AdColonyBannerWrapper handler, String adUnit, Object adInstance) {
        // Ignores adUnit and adInstance. The placement is the zone id of the wrapper's current ad
        // view, so that view must be set before this is called.
        return new AdContainer(AdSdk.ADCOLONY, handler.getContainer(), AdFormat.BANNER, handler.getAdColonyAdView().getZoneId());
    }

    @Override
    public void initBannerListener() {

    }

    @Override
    public void attachListener() {

    }

    public void restoreListener() {

    }
}
