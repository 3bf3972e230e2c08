package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Passes "rewarded" as the section name to AdColonyAdConfig.
 */
class RewardedConfig2(obj: JSONObject) : AdColonyAdConfig(obj, "rewarded")
