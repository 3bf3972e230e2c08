package p.haeg.adnetwork

/** Reads values that ad SDKs keep in their classes. */
object AdTagLoader {
    /** The static field's value as text, or null when the class has no such field. */
    @JvmStatic
    fun getVersionField(clazz: Class<*>, fieldName: String): String? = try {
        clazz.getField(fieldName).get(null)?.toString()
    } catch (e: ReflectiveOperationException) {
        Logger.logException(e)
        null
    }

    /**
     * The first map within md levels of src that holds key (a Prebid ad's targeting keywords, for one); its
     * rawResult is that map.
     */
    @JvmStatic
    fun fetch(reflectionId: ReflectionId, src: Any, key: String, md: Int?): AdTag? =
        ReflectionHelper.search(reflectionId, src, md) { _, value -> (value as? Map<*, *>)?.takeIf { it.containsKey(key) } }
            ?.value?.let { AdTag(it) }

    /** fetch, answering only the key's entry of the map found. */
    @JvmStatic
    fun loadTag(reflectionId: ReflectionId, src: Any, key: String, md: Int?): AdTag? =
        fetch(reflectionId, src, key, md)?.let { AdTag(mapOf(key to it.resultData[key])) }

    /** A map read from an ad. */
    class AdTag(val resultData: Map<*, *>) {
        fun rawResult(): Map<*, *> = resultData
    }
}
