package p.haeg.adnetwork

import android.util.Log
import com.appharbr.sdk.storage.AHStorage

/** Keeps the SDK's crash until the SDK runs again, then reports it to the service. */
object CrashReporter {
    private const val PENDING_CRASH = "pending_crash"

    /** Stored at once, since the process is about to end. */
    @JvmStatic
    fun report(exception: Exception) {
        AHStorage.getInstance().putString(PENDING_CRASH, Log.getStackTraceString(exception))
    }

    /** Sends the stored crash, if there is one. */
    @JvmStatic
    fun sendPending(params: EnrichmentParams?) {
        val crash = AHStorage.getInstance().getString(PENDING_CRASH, "")
        if (crash.isNotEmpty()) {
            val request = AdRequest("", null).apply { params?.videoUrl?.let { setVideoUrl(it) } }
            ErrorReporter.reportError(PENDING_CRASH, ErrorType.SDK_CRASH, ErrorType.SDK_CRASH.name, crash, request)
        }
    }
}
