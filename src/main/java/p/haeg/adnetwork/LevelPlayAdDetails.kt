/*
 * Pairs a status string with its network initialization listener.
 */
package p.haeg.adnetwork

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener

data class LevelPlayAdDetails(
    val status: String,
    val listener: NetworkInitializationListener
) {
    companion object
}
