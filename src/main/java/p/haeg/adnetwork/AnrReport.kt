package p.haeg.adnetwork

/** The main thread did not answer for duration ms; thrown when nobody listens, so it is unchecked. */
class AnrReport private constructor(val duration: Long, message: String) : Error(message) {
    companion object {
        @JvmStatic
        fun create(duration: Long): AnrReport = AnrReport(duration, "Application Not Responding for at least $duration ms")

        @JvmStatic
        fun create(duration: Long, threadName: String, reportThreadState: Boolean): AnrReport {
            val state = if (reportThreadState) " (main thread ${android.os.Looper.getMainLooper().thread.state})" else ""
            return AnrReport(duration, "Application Not Responding for at least $duration ms, seen by $threadName$state")
        }
    }
}
