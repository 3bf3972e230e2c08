package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Binds the JSON object to the "interstitial" format key of AdFormatJsonObject.
 */
internal class InterstitialJsonObject(obj: JSONObject) : AdFormatJsonObject(obj, "interstitial")
