/*
 * Wires monitoring into a Unity banner: construction builds a banner feature manager from the
 * holder's mediator data, loads the Unity banner config from AdSdkRegistry and initialises with an
 * HtmlDataEnricher. bindAd builds the adapter from that config, and onAdLoaded finds the banner's
 * WebView by reflection, gives it to webViewHandler and fetches its markup for the JS wrapper
 * flow. onAdLoaded reads adapter, so bindAd has to have run first; refresh reloads the config.
 */
package p.haeg.adnetwork;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;

public class UnityBannerAd extends AdNetworkWrapperBase {

    public UnityBannerConfig bannerMediator;
    /** The Unity banner data holder initAdapter builds. */
    public UnityBannerAdapter adapter;

    public UnityBannerAd(@NonNull AdHolder holder) {
        super(holder,new FeatureManager(new AdDataParams(
                        holder.getEventBus(),
                        holder.getScope(),
                        AdSdk.UNITY,
                        Collections.emptyList(),
                        AdFormat.BANNER,
                        holder.getMediatorData().getAdSdkOrigin(),
                        holder.getMediatorData().getAdUnitId(),
                        null
        )
                ),
                false);
        // Loaded before initialize so that bannerMediator is already set for later steps that read
        // it.
        loadMediator();
        initialize(holder.getAdView(), holder.getMediatorData(),null, new HtmlDataEnricher());
    }

    public void initAdapter(Object adView, AdContainer container) {
        // Each call replaces the adapter with a new one built from the current bannerMediator.
        adapter = new UnityBannerAdapter(adView,container,bannerMediator);
    }

    @Override
    public void refresh() {
        loadMediator();
    }

    @Override
    public void onAdLoaded(Object adView) {
        super.onAdLoaded(adView);

        // The lookup path comes from the banner config for the adapter's mediator SDK; bindWebView
        // runs only when a WebView is found.
        ReflectionHelper.find(
                ReflectionId.UNITY_BANNER_WEBVIEW,
                WebView.class,
                adView,
                bannerMediator.getWebViewConfig().getActualMd(adapter.getMediatorSdk(), AdFormat.BANNER),
                configWebView -> UnityBannerAd.this.bindWebView(adView,configWebView)
        );
    }

    private void bindWebView(Object adView, WebView webView){
        webViewHandler.setWebView(webView);
        MarkupFetcher.fetch(adView, bannerMediator.getMarkupConfig().getActualMd(adapter.getMediatorSdk(), AdFormat.BANNER),
               UnityBannerAd.this::onUrlsFound
        );
    }

    public final void loadMediator() {
        // The cast throws ClassCastException if the registry holds a different config type for
        // Unity banners.
        this.bannerMediator  = (UnityBannerConfig) AdSdkRegistry.getInstance().getMediatorConfig(AdSdk.UNITY, AdFormat.BANNER);
    }

    @Override
    public void bindAd(Object adView, AdContainer ad) {
        initAdapter(adView, ad);
        // The new adapter also becomes adObject, the ad object seen by the base class.
        adObject = adapter;
    }

    /** The banner's markup, found where the ad keeps it as text, is checked as the WebView's would be. */
    private void onUrlsFound(String markup) {
        getJsWrapperFlow().track(markup);
    }
}
