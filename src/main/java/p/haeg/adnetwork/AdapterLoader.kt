package p.haeg.adnetwork

/** Logs, each time the registry is (re)loaded, which ad SDKs the app carries and how each stands. */
class AdapterLoader {
    fun load() {
        AdapterVersionManager.getAdapterStates().forEach { (adSdk, adapter) ->
            Logger.logDebug("${adSdk.displayName} ${adapter.version}: ${adapter.status}")
        }
    }
}
