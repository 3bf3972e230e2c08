package p.haeg.adnetwork

import java.lang.ref.WeakReference
import org.json.JSONObject

/** Reads a loaded BidMachine native ad's assets, as the BidMachine native parser renders them. */
class BidMachineNativeAdData : AdBaseAdapter<Any>() {
    private var json: JSONObject? = null

    override fun setAdReference(ref: WeakReference<Any>) {
        json = ref.get()?.let { BidMachineNativeJsonParser().toJson(it) }
    }

    override fun getData(): Any? = json

    override fun getAdapterName(): String = ""

    override fun getPlacementId(): String? = json?.toString()

    override fun getDataType(): AdDataSource = AdDataSource.NATIVE_AD

    override fun load() {
        json = null
    }

    override fun release() {
        json = null
    }
}
