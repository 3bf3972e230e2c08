/*
 * Keeps an enabled flag in its companion object, shared by all instances, and removes an
 * impression by flushing any pending report for its id through a new AbnormalAdReporter.
 */
package p.haeg.adnetwork

class ImpressionTracker : AdapterBase() {

    fun removeImpression(impressionId: String) {
        AbnormalAdReporter(null).flushPendingReport(impressionId)
    }
    companion object {
        private var isEnabled = false
        private val impressionData: MutableMap<Any, MutableMap<Any, Any>> = mutableMapOf()

        fun setEnabled(value: Boolean) {
            isEnabled = value
        }

        fun isEnabled(): Boolean {
            return isEnabled
        }
    }
}
