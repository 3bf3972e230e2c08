package p.haeg.adnetwork

import android.app.Activity

/** The activity in front, found in the app's ActivityThread. */
object ActivityProvider {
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
}
