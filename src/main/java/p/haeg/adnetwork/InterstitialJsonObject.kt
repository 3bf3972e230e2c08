package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Binds the JSON object to the "interstitial" format key of AdColonyAdConfig.
 */
internal class InterstitialJsonObject(obj: JSONObject) : AdColonyAdConfig(obj, "interstitial")
