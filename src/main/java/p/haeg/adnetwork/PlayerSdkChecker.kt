package p.haeg.adnetwork

/** Whether the app carries a video player the SDK can watch (ExoPlayer or media3); checked once at start. */
object PlayerSdkChecker {
    @Volatile
    private var available: Boolean? = null

    @JvmStatic
    fun check() {
        available = ClassChecker.isClassAvailable("com.google.android.exoplayer2.ExoPlayer") ||
            ClassChecker.isClassAvailable("androidx.media3.exoplayer.ExoPlayer")
    }

    @JvmStatic
    fun isAvailable(): Boolean = available ?: check().let { available == true }
}
