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
}
