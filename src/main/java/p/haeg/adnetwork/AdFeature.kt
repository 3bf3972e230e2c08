package p.haeg.adnetwork

/**
 * A piece of work that runs beside one ad (a time limit, a muter, an abnormal-ad check) and tells
 * its FeatureManager once, through finish, that it is done.
 */
abstract class AdFeature {
    private var onDone: (() -> Unit)? = null

    /** Returns this feature when it applies to the ad, or null when it does not. */
    open fun create(onDoneCallback: () -> Unit): AdFeature? {
        onDone = onDoneCallback
        return this
    }

    fun finish() {
        val callback = onDone ?: return
        onDone = null
        callback()
    }

    abstract fun releaseResources()
}
