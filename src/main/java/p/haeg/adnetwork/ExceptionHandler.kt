package p.haeg.adnetwork

/**
 * The process's uncaught-exception handler while the SDK runs: a crash that passes through the SDK's code is
 * handed to the listener before the handler that was there before takes it.
 */
class ExceptionHandler(private val listener: ExceptionListener) : Thread.UncaughtExceptionHandler {
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    interface ExceptionListener {
        fun onException(exception: Throwable)

        fun onReady()
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (isFromSdk(throwable)) {
            listener.onException(throwable)
        }
        previous?.uncaughtException(thread, throwable)
    }

    private fun isFromSdk(throwable: Throwable): Boolean =
        generateSequence(throwable) { it.cause }.any { cause ->
            cause.stackTrace.any { it.className.startsWith("p.haeg.adnetwork") || it.className.startsWith("com.appharbr") }
        }
}
