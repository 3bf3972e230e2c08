package p.haeg.adnetwork

import org.json.JSONObject

/** Config of AdColony banner ads: the "banner" section read by AdColonyAdConfig. */
internal class AdColonyBannerConfig(obj: JSONObject?) : AdColonyAdConfig(obj, "banner")
