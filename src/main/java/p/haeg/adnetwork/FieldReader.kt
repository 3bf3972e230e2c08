package p.haeg.adnetwork

object FieldReader {

    /**
     * The text of the first non-null field named fieldName within depth levels of src (a non-String
     * value gives its toString()); null when none is reached.
     */
    @JvmStatic
    fun read(src: Any, fieldName: String, depth: Int): FieldValue<String>? =
        ReflectionHelper.search(ReflectionId.UNCACHEABLE, src, depth) { field, value ->
            if (field.name == fieldName) value.toString() else null
        }?.let { FieldValue(it.value) }
}
