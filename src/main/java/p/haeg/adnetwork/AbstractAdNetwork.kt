/*
 * Builds a network's ad object, handler and params lazily and keeps them until `release`.
 * `getHandler` and `getParams` first go through `ensureReference`, so the ad reference already
 * exists when the subclass's `createHandler` or `createParams` runs. `getAdReference` stores a
 * newly created ad object into the holder's `adView` and then holds that view weakly. The extras
 * map sits in the companion, so every instance of every subclass shares it.
 */
package p.haeg.adnetwork

import java.lang.ref.WeakReference

abstract class AbstractAdNetwork {
    private var handler: AdInstance? = null
    /**
     * Held weakly so this object does not keep the ad alive; it is built once by `getAdReference`
     * and rebuilt only after `release` sets it to null.
     */
    private var adReference: WeakReference<Any?>? = null
    private var params: AdLoader? = null

    open fun setHandler(handler: AdInstance?) {
        this.handler = handler
    }
    open fun setParams(params: AdLoader?) {
        this.params = params
    }

    open fun getHandler(): AdInstance? {
        if (handler == null) {
            ensureReference()
            // `ensureReference` runs first so that any object from `createAdObject` is already in
            // the holder's `adView` before the subclass builds its handler.
            handler = createHandler()
        }
        return handler
    }

    abstract fun getAdNetworkParams(): AdHolder
    /**
     * Never returns null: when there is no reference, or its referent has been collected, a new
     * plain `Any()` is returned.
     */
    fun ensureReference(): Any = (getAdReference()?.get() ?: Any())
    fun getAdObject(): Any = ensureReference()
    abstract fun createHandler(): AdInstance?
    abstract fun createParams(): AdLoader?
    abstract fun createAdObject(): Any?

    open fun getParams(): AdLoader? {
        if (params == null) {
            ensureReference()
            params = createParams()
        }
        return params
    }


    fun getAdReference(): WeakReference<Any?>? {
        if (this.adReference == null) {
            // If `createAdObject` returns null, the holder's existing `adView` is left as it is
            // and that view is wrapped instead.
            val adObject = createAdObject()
            if (adObject != null) {
                getAdNetworkParams().setAdView(adObject)
            }
            adReference = WeakReference(getAdNetworkParams().adView)
        }
        return adReference
    }

    fun release() {
        getAdReference()?.clear()
        // Setting this to null makes the next `getAdReference` call build the ad object and its
        // reference again.
        adReference = null
        getHandler()?.destroy()
        setHandler(null)
        // With handler and params null, the next getter calls create them anew through the
        // subclass factories.
        setParams(null)
    }

    companion object {
        private var extras: Map<String, Any?>? = null

        fun getExtras(): Map<String, Any?>? = extras
        fun setExtras(map: Map<String, Any?>?) {
            extras = map
        }

        /** The extras, as the resolvers that cache a mediator's placement-to-ad map name them. */
        var placementAdMap: Map<String, Any?>?
            get() = extras
            set(value) {
                // Writes the same shared field that `setExtras` writes, so the two setters replace
                // each other's value.
                extras = value
            }
    }
}

/** The name several networks give their resolver's base. */
typealias BaseRewardedAdNetwork = AbstractAdNetwork
