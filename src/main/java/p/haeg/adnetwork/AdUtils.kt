/*
 * Static, stateless helpers for the ad code. They cover numeric dotted-version comparison,
 * population standard deviation, a coroutine exception handler that drops failures, store links,
 * WebView and package checks, and a Base64 shape test.
 */
package p.haeg.adnetwork

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.CookieManager
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler

object AdUtils {

    @JvmStatic
    fun compareVersions(firstVersion: String, secondVersion: String): Int {
        // Equal strings return 0 at once. Otherwise every shared dot-separated part must parse as
        // an int, or parseInt throws NumberFormatException to the caller.
        if (firstVersion == secondVersion) return 0

        val v1 = firstVersion.split(".")
        val v2 = secondVersion.split(".")

        var i = 0
        // Parts compare as numbers, so "1.10" beats "1.9". On a tie over the shared parts the
        // longer list wins, so "1.2.3" against "1.2" gives 1, and so does "1.0" against "1".
        while (i < (minOf(v1.size, v2.size))) {
            val a = Integer.parseInt(v1[i])
            val b = Integer.parseInt(v2[i])

            if (a > b) return 1
            if (a < b) return -1

            i++
        }

        if (v1.size > v2.size) return 1
        if (v1.size < v2.size) return -1

        // the version numbers are equivalent.
        return 0
    }

    fun calculateStandardDeviation(listOfNumbers: List<Long>): Long {
        // Divides by n, not n−1, and truncates. For [2,4,4,4,5,5,7,9] the mean is 5, the squared
        // deviations sum to 32, the variance is 4 and the result is 2.
        if (listOfNumbers.isEmpty()) return 0L
        val average = listOfNumbers.sum().toDouble() / listOfNumbers.size.toDouble()
        val standardDeviation =
            sqrt(listOfNumbers.asSequence().map { (it - average) * (it - average) }.sum() / listOfNumbers.size)
        return standardDeviation.toLong()
    }

    /**
     * Keyed as CoroutineExceptionHandler, so adding it to a scope's context makes it the handler
     * launch uses there.
     */
    val coroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Uncaught exceptions are swallowed.
        }
    }

    fun buildPlayStoreUrl(packageName: String?): String {
        val uri = packageName

        return "https://play.google.com/store/apps/details?id=$uri"
    }

    fun isWebViewAvailable(context: Context): Boolean {
        val packages = listOf("com.google.android.webview", "com.android.webview")
        for (pkg in packages) {
            if (isPackageEnabled(context, pkg)) return true
        }
        // When neither package is enabled, it falls back to whether CookieManager can be obtained
        // without throwing.
        return kotlin.runCatching { CookieManager.getInstance() }.isSuccess
    }

    fun isPackageEnabled(context: Context, packageName: String): Boolean {
        return try {
            // API 33 and up use the PackageInfoFlags overload. A missing package throws and gives
            // false, as does a null applicationInfo.
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0L)
                )
            } else {
                context.packageManager.getPackageInfo(packageName, 0)
            }
            info.applicationInfo?.enabled == true
        } catch (e: Throwable) {
            false
        }
    }

    fun isBase64(value: String?): Boolean {
        // The regex lets = padding appear only in the last group, so "QUI=" passes and "Q=UI"
        // fails.
        if (value.isNullOrEmpty() || value.length % 4 != 0) return false
        return Regex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$").matches(
            value
        )
    }

    /** The names given, as a list, for Java callers. */
    @JvmStatic
    fun listOf(vararg items: String): List<String> = items.toList()


}
