package p.haeg.adnetwork

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

/** Hands the SDK's callback tasks to its TaskExecutor: to the main thread now, after a delay, or off the main thread. */
class CallbackScheduler private constructor() {
    private val executor = TaskExecutor()

    /** The task runs on the main thread. */
    fun schedule(task: CallbackTask) = executor.postToMainThread(task, null, ExecutionThread.MAIN)

    /** The task runs on the executor's scheduler after the delay; the returned future cancels it until then. */
    fun schedule(task: CallbackTask, delay: Long, unit: TimeUnit): ScheduledFuture<*> =
        executor.schedule(task, null, delay, unit, ExecutionThread.MAIN)

    /** Runs the task off the main thread (it may search the ad by reflection), then the completion on the main thread. */
    fun schedule(task: CallbackTask, completion: Consumer<Any?>) =
        executor.execute(task, ResultCallback<Any?> { _, _, result -> completion.accept(result) }, ExecutionThread.MAIN)

    fun execute(task: CallbackTask, completion: Consumer<Any?>) = schedule(task, completion)

    companion object {
        private val instance = CallbackScheduler()

        @JvmStatic
        fun getInstance(): CallbackScheduler = instance
    }
}
