package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Reads what a Pangle native ad keeps of the response it was served from: the JSON in the field that the native
 * config's "data" names (any field when it names none), within its depth.
 */
class PangleNativeAdExtractor(ad: Any) : AdAdapter<Any> {
    private var adRef = WeakReference(ad)
    private var data: JSONObject? = null

    override fun getData(): Any? = data

    override fun setAdReference(ref: WeakReference<Any>) {
        adRef = ref
        val ad = ref.get() ?: return
        val details = (AdSdkRegistry.getInstance().getAdapter(AdSdk.PANGLE, AdFormat.NATIVE) as? PangleNativeConfig)?.getData() ?: return
        data = AdJsonBuilder.extractJson(ReflectionId.PANGLE_JSON_NATIVE_DATA, ad, details.key, null, details.getActualMd(AdSdk.PANGLE, AdFormat.NATIVE))
    }

    override fun release() {
        adRef.clear()
        data = null
    }
}
