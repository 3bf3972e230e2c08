package p.haeg.adnetwork

import java.util.regex.Pattern
import org.json.JSONArray

/** The remote "spl" list made into one pattern that matches any of its entries as text. */
class SplConfig {
    @Volatile
    private var pattern: Pattern? = null

    fun setConfig(entries: JSONArray) {
        val parts = (0 until entries.length()).mapNotNull { entries.optString(it, null)?.takeIf(String::isNotEmpty) }
        pattern = if (parts.isEmpty()) null else Pattern.compile(parts.joinToString("|") { Pattern.quote(it) })
    }

    fun getPattern(): Pattern? = pattern
}
