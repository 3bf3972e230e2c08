/*
 * Attaches a result callback to a remote config request and hands it to RequestExecutor.
 */
package p.haeg.adnetwork

object EndPointUtils {
    @JvmStatic
    fun <T> attachResultHandler(endPoint: RemoteConfigRequest<T>, resultHandler: ResultCallback<T>? = null) {
        // An explicit handler overrides the request's own listener; if both are null the request
        // still runs but results are dropped.
        val handler = resultHandler ?: endPoint.listener
        endPoint.setCallback { result: ConfigResultType, key: String?, instance: T? ->
            handler?.onResult(result, key, instance)
        }
        RequestExecutor.execute(endPoint)
    }
}
