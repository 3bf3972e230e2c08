package p.haeg.adnetwork

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

/** Runs the SDK's callback tasks on the main thread, now or after a delay. */
class CallbackScheduler private constructor() {
    private val handler = Handler(Looper.getMainLooper())

    fun schedule(task: CallbackTask) = schedule(task, 0, TimeUnit.MILLISECONDS)

    /** The returned future cancels the task until it has been handed to the main thread. */
    fun schedule(task: CallbackTask, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
        timer.schedule({
            handler.post {
                try {
                    task.run()
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }, delay, unit)

    /** Runs the task off the main thread (it may search the ad by reflection), then the completion. */
    fun schedule(task: CallbackTask, completion: Consumer<Any?>) {
        worker.execute {
            try {
                task.run()
            } catch (e: Exception) {
                Logger.logException(e)
            }
            completion.accept(null)
        }
    }

    fun execute(task: CallbackTask, completion: Consumer<Any?>) = schedule(task, completion)

    companion object {
        private val worker = Executors.newSingleThreadExecutor()
        private val timer = Executors.newSingleThreadScheduledExecutor()

        private val instance = CallbackScheduler()

        @JvmStatic
        fun getInstance(): CallbackScheduler = instance
    }
}
