package p.haeg.adnetwork

import android.util.Log

/** The SDK's log, under one tag. */
object Logger {
    private const val TAG = "AdQuality"

    @JvmStatic
    fun log(message: Any?) {
        if (message is Throwable) logException(message) else Log.i(TAG, message.toString())
    }

    @JvmStatic
    fun logDebug(message: String?) {
        Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun warn(message: String?) {
        Log.w(TAG, message.toString())
    }

    @JvmStatic
    fun error(throwable: Throwable?) {
        Log.e(TAG, throwable?.message, throwable)
    }

    @JvmStatic
    fun logError(throwable: Throwable?) = error(throwable)

    @JvmStatic
    fun logError(message: String?) {
        Log.e(TAG, message.toString())
    }

    @JvmStatic
    fun logException(throwable: Throwable?) = error(throwable)
}

/** Logs an exception the SDK caught. */
fun Throwable.reportException() = Logger.logException(this)
/** Logs a caught exception to the SDK's log. */
fun Throwable.log() = Logger.logException(this)
