package p.haeg.adnetwork

/**
 * A value read from an ad under a key (a field's name or a map's key), with the object or map that
 * holds it.
 */
class AdTagResult<T>(
    private val key: String,
    private val found: Any?,
    private val holder: Any?,
    val errorMessage: String? = null,
) {
    /** The value, as the caller expects it. */
    @Suppress("UNCHECKED_CAST")
    fun <R> getValue(): R? = found as R?

    /** The value when it is text. */
    fun data(): String? = found as? String

    fun value(): String? = value

    /** The value as text, under the names the Kotlin readers give it. */
    @get:JvmName("text")
    val value: String?
        get() = found?.toString()

    val rawData: String?
        get() = value

    fun typedResult(): String? = value

    fun getData(): Any? = found

    fun getHolder(): Any? = holder

    /** The map the value was read from, or else the value as read. */
    fun rawResult(): Any? = holder as? Map<*, *> ?: found

    val resultData: Any?
        get() = found

    fun parent(): Any? = holder

    /** The value under the same key, read again from source within md levels. */
    fun extract(source: Any?, md: Int?): Any? = source?.let { AdTagLoader.find(ReflectionId.UNCACHEABLE, it, key, md)?.getData() }
}
