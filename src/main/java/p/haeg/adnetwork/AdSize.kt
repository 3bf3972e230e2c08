package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat

/** An ad's format and size on screen, in dp; 0 when unknown. */
data class AdSize @JvmOverloads constructor(val adFormat: AdFormat, val width: Int = 0, val height: Int = 0)
