package p.haeg.adnetwork

/** Whether the publisher's ad object is still there for the user to see. */
object UserConsumeChecker {
    fun isConsumed(mediatorObject: Any?): Boolean = mediatorObject != null
}
