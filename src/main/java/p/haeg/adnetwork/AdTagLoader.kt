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
     * The first value within md levels of src held under key: in a field of that name, or in a map
     * (held in a field there) under that key. Null when none is reached.
     */
    @JvmStatic
    fun find(id: ReflectionId, src: Any?, key: String, md: Int?, ignoreCase: Boolean = false): AdTagResult<String>? {
        src ?: return null
        fun inMap(map: Any?): AdTagResult<String>? = (map as? Map<*, *>)?.entries
            ?.firstOrNull { (it.key as? String)?.equals(key, ignoreCase) == true }?.let { AdTagResult(key, it.value, map) }
        inMap(src)?.let { return it }
        return ReflectionHelper.search(id, src, md) { field, value ->
            if (field.name.equals(key, ignoreCase)) AdTagResult<String>(key, value, null) else inMap(value)
        }?.let { ref -> ref.value?.takeIf { it.getHolder() != null } ?: AdTagResult(key, ref.value?.getData(), ref.target) }
    }

    @JvmStatic
    fun load(id: ReflectionId, src: Any?, key: String, md: Int?): AdTagResult<String>? = find(id, src, key, md)

    /** fetch, for the callers that also give a length limit and whether the value may be cached. */
    @JvmStatic
    fun loadTag(id: ReflectionId, ad: Any?, key: String, cache: Boolean, ml: Int?, md: Int?): AdTagResult<String>? = fetch(id, ad, key, md)

    @JvmStatic
    fun fetch(id: ReflectionId, src: Any?, key: String, md: Int?): AdTagResult<String>? = find(id, src, key, md)

    @JvmStatic
    fun fetchTag(id: ReflectionId, src: Any?, key: String, md: Int?): AdTagResult<String>? = find(id, src, key, md)

    @JvmStatic
    fun findValue(id: ReflectionId, src: Any?, key: String, md: Int?): AdTagResult<String>? = find(id, src, key, md)

    /** The text held under key (its case aside unless exact); ml, when above 0, is the shortest text that counts. */
    @JvmStatic
    fun findStringValue(id: ReflectionId, src: Any?, key: String, exact: Boolean, ml: Int?, md: Int?): AdTagResult<String>? =
        find(id, src, key, md, !exact)?.takeIf { it.data()?.let { text -> text.length >= (ml ?: 0) } == true }

    /** The content that src holds for a placement: the text under the placement id as its key. */
    @JvmStatic
    fun findContent(src: Any?, placementId: String, md: Int?): AdTagResult<String>? =
        findStringValue(ReflectionId.UNCACHEABLE, src, placementId, false, 0, md)

    /** find, answering only the key's entry. */
    @JvmStatic
    fun loadTag(id: ReflectionId, src: Any?, key: String, md: Int?): AdTagResult<String>? =
        find(id, src, key, md)?.let { AdTagResult(key, mapOf(key to it.getData()), it.getHolder()) }
}
