package p.haeg.adnetwork

import android.app.Activity
import java.lang.reflect.Field

/** The activity in front, found in the app's ActivityThread; and the reflective reads of an SDK's own objects. */
object ActivityProvider {
    /** The value of the field of this name and type on the object itself. */
    @JvmStatic
    fun <T> getFieldValue(source: Any?, name: String, type: Class<T>): T? = getFieldValue(source, name, 0, type)

    /** The value of the first field of this name and type within depth levels of the object. */
    @JvmStatic
    fun <T> getFieldValue(source: Any?, name: String, depth: Int, type: Class<T>): T? {
        source ?: return null
        return ReflectionHelper.search(ReflectionId.UNCACHEABLE, source, depth) { field, value ->
            value.takeIf { field.name == name && type.isInstance(it) }
        }?.value?.let { type.cast(it) }
    }

    /** The field of this name declared by the class or a superclass, or null. */
    @JvmStatic
    fun findFieldByName(type: Class<*>, name: String): Field? =
        generateSequence(type) { it.superclass }.firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == name } }

    /** The first field, of the class or a superclass, whose type's simple name is typeName, or null. */
    @JvmStatic
    fun findFieldByType(type: Class<*>, typeName: String): Field? =
        generateSequence(type) { it.superclass }.firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.type.simpleName == typeName } }

    /** The field's value on source; null without a field. */
    @JvmStatic
    fun getFieldValue(source: Any?, field: Field?): Any? = field?.let {
        it.isAccessible = true
        it.get(source)
    }
    /** getFieldValue, under the name the readers of an ad's data call it. */
    @JvmStatic
    fun <T> extract(source: Any?, name: String, depth: Int, type: Class<T>): T? = getFieldValue(source, name, depth, type)

    /** The activity in front, as the foreground tracker knows it. */
    @JvmStatic
    fun getCurrentActivity(): Activity? = ForegroundActivityTracker.getCurrentActivity()

    @JvmStatic
    fun getTopActivity(): Activity? = getCurrentActivity()

    /** Sets the field of this name, declared by the object's class or a superclass, to null. */
    @JvmStatic
    fun clearField(source: Any?, name: String) {
        var type: Class<*>? = source?.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let {
                it.isAccessible = true
                it.set(source, null)
                return
            }
            type = type.superclass
        }
    }

    /** Calls a static method with no arguments, such as an SDK's instance getter. */
    @JvmStatic
    fun invokeStaticMethod(packageName: String, className: String, methodName: String): Any? =
        Class.forName("$packageName.$className").getMethod(methodName).invoke(null)

    @JvmStatic
    fun get(): Activity? = try {
        val threadClass = Class.forName("android.app.ActivityThread")
        val thread = threadClass.getMethod("currentActivityThread").invoke(null)
        val activities = threadClass.getDeclaredField("mActivities").apply { isAccessible = true }.get(thread) as Map<*, *>
        activities.values.firstNotNullOfOrNull { record ->
            val recordClass = record!!.javaClass
            val paused = recordClass.getDeclaredField("paused").apply { isAccessible = true }.getBoolean(record)
            if (paused) null else recordClass.getDeclaredField("activity").apply { isAccessible = true }.get(record) as? Activity
        }
    } catch (e: Exception) {
        Logger.logException(e)
        null
    }

    @JvmStatic
    fun currentActivity(): Activity? = getCurrentActivity()

    @JvmStatic
    fun getActivity(): Activity? = getCurrentActivity()
}
