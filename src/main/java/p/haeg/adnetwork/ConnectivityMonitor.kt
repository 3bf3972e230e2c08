package p.haeg.adnetwork

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.appharbr.sdk.engine.AppHarbr
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

/** Watches the network: when it comes back while the SDK is not running, the SDK tries to start again. */
object ConnectivityMonitor {
    @Volatile
    private var dispatcher: CoroutineDispatcher? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
            if (manager.activeNetworkInfo?.isConnected == true && AdQualitySdkManager.isIdle) {
                CoroutineScopeProvider.scope.launch(dispatcher ?: return) { AdQualitySdkManager.tryInitialize() }
            }
        }
    }

    /** Registers once; later calls only change the dispatcher the retry runs on. */
    @JvmStatic
    fun start(dispatcher: CoroutineDispatcher) {
        val first = this.dispatcher == null
        this.dispatcher = dispatcher
        if (first) {
            @Suppress("DEPRECATION")
            AppHarbr.getContext()?.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }
}
