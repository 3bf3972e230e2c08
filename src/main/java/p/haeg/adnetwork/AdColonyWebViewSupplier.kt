/*
 * Supplies the rewarded adapter's poller. Each invoke tries to pull a WebView out of the
 * AdColonyInterstitial by reflection, using the adapter's current config, and may return null.
 */
package p.haeg.adnetwork

import android.webkit.WebView

import com.adcolony.sdk.AdColonyInterstitial

class AdColonyWebViewSupplier(
    private val interstitial: AdColonyInterstitial,
    private val adapter: AdColonyRewardedAdapter
) : () -> WebView? {
    override fun invoke(): WebView? {
        return ReflectionHelper.extract(
            reflectionId = ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
            returnType = WebView::class.java,
            adObject = interstitial,
            methodIndex = adapter.config.webViewConfig.md
        )
    }
}
