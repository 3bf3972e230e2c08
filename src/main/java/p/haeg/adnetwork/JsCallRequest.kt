package p.haeg.adnetwork

import android.webkit.WebView
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

/**
 * Meta data class for data extraction from ad objects
 *
 * @property coroutineScope a coroutine scope that will be use for the fetching of data
 * @property extractorDispatcher a dispatcher that will be used for coroutine execution
 * @property callbackDispatcher a dispatcher with which the callback will be executed
 * @property reflectionId identifier of the reflection lookup
 *
 */
class JsCallRequest(
    val coroutineScope: CoroutineScope,
    val extractorDispatcher: CoroutineDispatcher,
    val callbackDispatcher: CoroutineDispatcher,
    val reflectionId: ReflectionId,
    val sourceRef: WeakReference<Any>,
    val index: Int,
    val jsWrapperFlow: JsWrapperFlow,
    val adNetworkClass: Class<*>,
    val functionName: String,
    val callback: ((WebView?) -> Unit)?
) {
    /** The request under the names some handlers give its parts; nothing is called back. */
    constructor(
        scope: CoroutineScope,
        source: ReflectionId,
        dataContainer: Any,
        md: Int,
        jsWrapper: JsWrapperFlow,
        targetClass: Class<*>,
        methodName: String,
    ) : this(scope, source, dataContainer, md, jsWrapper, targetClass, methodName, null)

    /**
     * Both dispatchers default to Dispatchers.Default, and callback defaults to null. The source
     * object is wrapped in a WeakReference, so a pending request does not keep it alive.
     */
    constructor(
        coroutineScope: CoroutineScope,
        reflectionId: ReflectionId,
        from: Any,
        index: Int,
        jsWrapperFlow: JsWrapperFlow,
        adNetworkClass: Class<*>,
        functionName: String,
        callback: ((WebView?) -> Unit)? = null
    ) : this(
        coroutineScope = coroutineScope,
        extractorDispatcher = Dispatchers.Default,
        callbackDispatcher = Dispatchers.Main,
        reflectionId = reflectionId,
        sourceRef = WeakReference(from),
        index = index,
        jsWrapperFlow = jsWrapperFlow,
        adNetworkClass = adNetworkClass,
        functionName = functionName,
        callback = callback
    )
}
