package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Binds the JSON object to the "interstitial" format key of AdColonyAdConfig.
 */
internal class AdColonyInterstitialConfig(obj: JSONObject) : AdColonyAdConfig(obj, "interstitial")
