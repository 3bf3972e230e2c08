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
     * The value of the first non-null field named key within md levels of ad (null md: the default depth),
     * with the object that holds it; null when there is none.
     */
    @JvmStatic
    fun fetch(id: ReflectionId, ad: Any?, key: String, md: Int?): AdTagResult? {
        if (ad == null || key.isEmpty()) return null
        return ReflectionHelper.search(id, ad, md) { field, value -> value.takeIf { field.name == key } }
            ?.let { AdTagResult(it.value, it.target) }
    }

    @JvmStatic
    fun fetchTag(id: ReflectionId, ad: Any?, key: String, md: Int?): AdTagResult? = fetch(id, ad, key, md)

    @JvmStatic
    fun load(id: ReflectionId, ad: Any?, key: String, md: Int?): AdTagResult? = fetch(id, ad, key, md)
}

/** A value read from an ad object, and the object that holds it. */
class AdTagResult(private val data: Any?, val holder: Any?) {
    /** The value as text. */
    val value: String?
        get() = data?.toString()

    fun getData(): Any? = data

    /** The text the value was read from. */
    val rawData: String?
        get() = value

    fun typedResult(): String? = value

    fun value(): String? = value

    fun data(): String? = value
}
