package p.haeg.adnetwork

/** Turns the VAST a response carries, escaped as XML text, back into VAST markup. */
object VastParser {
    private val ENTITIES = listOf("&lt;" to "<", "&gt;" to ">", "&quot;" to "\"", "&apos;" to "'", "&amp;" to "&")

    @JvmStatic
    fun parse(content: String?): String? =
        content?.let { ENTITIES.fold(it.trim()) { text, (entity, char) -> text.replace(entity, char) } }
}
