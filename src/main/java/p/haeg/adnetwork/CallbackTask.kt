package p.haeg.adnetwork

/** A piece of work for the CallbackScheduler; a failure in it is logged, not thrown. */
fun interface CallbackTask {
    fun run()
}
