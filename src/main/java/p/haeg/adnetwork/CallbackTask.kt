package p.haeg.adnetwork

/** A piece of work for the CallbackScheduler; a failure in it is logged, not thrown. */
class CallbackTask(private val action: Runnable) : Task<Any?> {
    fun run() = action.run()

    override fun call(): Any? {
        run()
        return null
    }
}
