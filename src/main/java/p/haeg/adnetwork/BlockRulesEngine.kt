package p.haeg.adnetwork

import org.json.JSONObject

/**
 * Checks an ad's data (a flat JSON of its assets and URLs) against the service's block list: each entry that one of
 * the data's values holds is a rule the ad matched.
 */
class BlockRulesEngine {
    fun evaluate(data: JSONObject?): MutableSet<MediationInfo> {
        val matches = HashSet<MediationInfo>()
        if (data == null) return matches
        val values = data.keys().asSequence().mapNotNull { data.opt(it)?.toString() }.toList()
        val version = SdkConfigHolder.blockListHolder.optStringValue("b_ver")
        for (entry in SdkConfigHolder.blockListConfig.getBlockedEntries()) {
            if (values.any { it.contains(entry, ignoreCase = true) }) {
                matches.add(MediationInfo.blockListMatch(version))
            }
        }
        return matches
    }
}
