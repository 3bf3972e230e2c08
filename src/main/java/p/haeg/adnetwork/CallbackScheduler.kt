package p.haeg.adnetwork

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

/** Runs the SDK's callback tasks on the main thread, now or after a delay. */
class CallbackScheduler private constructor() {
    private val handler = Handler(Looper.getMainLooper())

    fun schedule(task: CallbackTask) = schedule(task, 0, TimeUnit.MILLISECONDS)

    fun schedule(task: CallbackTask, delay: Long, unit: TimeUnit) {
        handler.postDelayed({
            try {
                task.run()
            } catch (e: Exception) {
                Logger.logException(e)
            }
        }, unit.toMillis(delay))
    }

    companion object {
        private val instance = CallbackScheduler()

        @JvmStatic
        fun getInstance(): CallbackScheduler = instance
    }
}
