/*
 * Base for adapters that log under one bracketed tag and remember whether any error has been
 * logged.
 */
package p.haeg.adnetwork

import android.util.Log

abstract class AdapterBase {
    /**
     * Set only by logError and never cleared here, so isError stays true after the first error.
     */
    private var error: Boolean = false
    var lastError: String = ""

    fun logInfo( text: String ) {
        Log.i( "[$TAG]", text )
    }

    fun logError( text: String ) {
        Log.i( "[$TAG]", LogLevel.ERROR.prefix() + text + " " + lastError )
        error = true
    }

    fun isError(): Boolean {
        return error
    }

    companion object {
        private const val TAG = "ExampleSDKTest"
    }
}
