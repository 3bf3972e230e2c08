package p.haeg.adnetwork

import android.app.Activity
import java.lang.ref.WeakReference

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.security.MessageDigest
import kotlin.random.Random

/** Class-path checks, sampling, hashing and the SDK's way onto the main thread. */
object ClassChecker {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The SDK can run: it has a context and the publisher's key. */
    @JvmStatic
    fun isAvailable(context: Context?, appKey: String?): Boolean = context != null && !appKey.isNullOrEmpty()

    @JvmStatic
    fun isAvailable(className: String): Boolean = isClassAvailable(className)

    @JvmStatic
    fun isClassAvailable(className: String): Boolean = try {
        Class.forName(className, false, ClassChecker::class.java.classLoader)
        true
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: LinkageError) {
        false
    }

    /** True for the given share of calls: 1 always, 0 never. */
    @JvmStatic
    fun isInSample(rate: Double): Boolean = rate >= 1.0 || (rate > 0.0 && Random.nextDouble() < rate)

    @JvmStatic
    fun isInSample(rate: Float): Boolean = isInSample(rate.toDouble())

    @JvmStatic
    fun isAppForeground(context: Context?, appKey: String?): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return manager.runningAppProcesses?.any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    @JvmStatic
    fun post(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    /** Runs on the main thread after the delay, through the SDK's callback scheduler. */
    @JvmStatic
    fun toSchedule(runnable: Runnable, delayMillis: Long) {
        CallbackScheduler.getInstance().schedule(CallbackTask { runnable.run() }, delayMillis, java.util.concurrent.TimeUnit.MILLISECONDS)
    }

    /** Runs at once when already on the main thread, else posts. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else post(runnable)
    }

    /** Closes the activity and runs the task, or runs it first when asked. */
    @JvmStatic
    fun observe(activityRef: WeakReference<Activity?>?, task: CallbackTask, taskFirst: Boolean) {
        val activity = activityRef?.get() ?: return
        activity.runOnUiThread {
            if (taskFirst) runSafely { task.run() }
            activity.finish()
            if (!taskFirst) runSafely { task.run() }
        }
    }

    @JvmStatic
    fun runSafely(runnable: Runnable) {
        try {
            runnable.run()
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /** Runs the task on the activity's UI thread while the activity is alive; finishes it first when asked. */
    @JvmStatic
    fun runOnActivity(activityRef: WeakReference<Activity>?, task: CallbackTask, finish: Boolean) {
        val activity = activityRef?.get() ?: return
        if (activity.isFinishing) return
        activity.runOnUiThread {
            if (finish) activity.finish()
            runSafely { task.run() }
        }
    }

    @JvmStatic
    fun hash(value: String): String =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun substring(value: String, start: Int, end: Int): String = value.substring(start, end)
}

/** The name many callers give the checker. */
typealias ClassAvailability = ClassChecker
