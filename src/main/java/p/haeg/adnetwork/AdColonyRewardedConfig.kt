/*
 * Config of AdColony rewarded ads: the "rewarded" section AdColonyAdConfig reads.
 */
package p.haeg.adnetwork

import org.json.JSONObject

class AdColonyRewardedConfig(obj: JSONObject) : AdColonyAdConfig(obj, "rewarded")
