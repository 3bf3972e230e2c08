package p.haeg.adnetwork

object EndPointUtils {
    @JvmStatic
    fun <T> attachResultHandler(endPoint: EndPoint<T>, resultHandler: ResultHandler<T>? = null) {
        // An explicit handler overrides the endpoint's own; if both are null, results are dropped.
        val handler = resultHandler ?: endPoint.resultHandler()
        endPoint.setResultListener { result: ConfigResultType, key: String?, instance: Any? ->
            handler?.onResult(result, key, instance)
        }
        // The listener is set before execution so no result can be missed.
        EndPointExecutor.getInstance().execute(endPoint)
    }
}
