/*
 * Finds the player view inside an Activity and hands it to the AudioTrackMuter superclass, which
 * receives the first child of the container matched by the configured player keys.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup

class PlayerViewAdapter(playerParams: PlayerParams) : AudioTrackMuter(playerParams) {

    override fun requestPlayerData(adObject: Any?, callback: PlayerCallback) {
        (adObject as? Activity)?.let {
            ViewFinder.findView(it, playerConfig.getPlayerViewPackageKeys().toTypedArray())?.let { parentView ->
                // The player is the first child of the matched container.
                (parentView as? ViewGroup)?.getChildAt(0)?.let { view ->
                    super.requestPlayerData(view, callback)
                }
            }
        }
    }
}
