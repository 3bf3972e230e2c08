package p.haeg.adnetwork

/** Reads markup out of an ad server's response. */
object MarkupUtils {
    private const val CDATA_START = "<![CDATA["
    private const val CDATA_END = "]]>"

    /** The HTML a response wraps in CDATA, or the response itself when it has none. */
    @JvmStatic
    fun extractHtml(response: String?): String? {
        response ?: return null
        val start = response.indexOf(CDATA_START)
        val end = response.indexOf(CDATA_END, start + 1)
        return if (start < 0 || end < 0) response else response.substring(start + CDATA_START.length, end)
    }
}
