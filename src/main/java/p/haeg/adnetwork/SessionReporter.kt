package p.haeg.adnetwork

/** Reports each session of the app to the SDK's service once, when the SDK has started. */
class SessionReporter private constructor() {
    @Volatile
    private var startedAt = 0L

    fun start() {
        if (startedAt != 0L) return
        startedAt = System.currentTimeMillis()
        RequestExecutor.enqueue(ReportRequest(startedAt, AdRequest(true)))
        if (AdQualitySdkManager.isDebugEnabled) {
            RequestExecutor.enqueue(DebugRequest(AdRequest(true), ApiResponse::class.java, null))
        }
    }

    companion object {
        private val instance = SessionReporter()

        @JvmStatic
        fun getInstance(): SessionReporter = instance
    }
}
