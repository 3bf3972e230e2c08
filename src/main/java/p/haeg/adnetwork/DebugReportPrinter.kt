/*
 * Formats a boxed text table of the integrated ad SDKs and passes it to Logger.log in one call: a
 * header with config and settings values, then one row per map entry, each cell centered by
 * appendCentered.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.AdSdk
import java.util.Locale
import java.util.TreeMap

object DebugReportPrinter {

    fun printNetworks(integratedAdnetworks: TreeMap<AdSdk, BaseSdkAdapter>) {
        val sb = StringBuilder()
        sb.append(" \n")
        sb.append("                  \n")
        sb.append("                         +--------------------------------------------------------------------+\n")
        sb.append("                         |##########                    APPHARBR                    ##########|\n")
        sb.append("                         |##########             AD NETWORKS DEBUGGER               ##########|\n")
        sb.append("                         |##########             SDK Version - 2.21.1               ##########|\n")
        sb.append("                         |##########             Config - ${SdkConfigHolder.sdkConfigHolder.optString("config_js", "")}, ${SdkConfigHolder.sdkConfigHolder.optLongValue("config_ts")}         ##########|\n")
        sb.append("                         |##########       Is Debug With Block All - ${AdQualitySdkManager.isBlockAllEnabled}          ##########|\n")
        sb.append("                         |########## API KEY - ${AppSettings.getAppKey()} ##########|\n")
        sb.append("                         +--------------------------------------------------------------------+\n")
        sb.append("     +--------------------------------------------------------------------------------------------------------+\n")
        sb.append("     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n")
        sb.append("     ----------------------------------------------------------------------------------------------------------")

        // Rows follow the TreeMap's key order; each row starts with the left border, then four
        // cells of widths 25, 21, 32 and 23 that line up with the header columns.
        integratedAdnetworks.entries.forEach { entry ->
            sb.append("\n")
            sb.append("     |")

            // Four SDKs get fixed labels; every other one shows its display name uppercased with
            // Locale.ROOT, so the device locale cannot change the letters.
            val name: String = when (entry.key) {
                AdSdk.VUNGLE -> "LiftoffMonetize(Vungle)"
                AdSdk.FYBER -> "DTExchange (Fyber)"
                AdSdk.FACEBOOK -> "Meta (Facebook)"
                AdSdk.MYTARGET -> "VK Ad (MyTarget)"
                else -> entry.key.displayName.uppercase(Locale.ROOT)
            }
            appendCentered(name, 25, sb)
            appendCentered(entry.value.coreSdkVersion(), 21, sb)
            appendCentered(entry.value.supportedSdkVersions(), 32, sb)
            appendCentered(entry.value.status.toString(), 23, sb)

        }
        sb.append("\n")
        sb.append("     +--------------------------------------------------------------------------------------------------------+")
        sb.append("\n")
        sb.append("  ")
        Logger.log(sb.toString())
    }

    fun appendCentered(text: String, width: Int, builder: StringBuilder) {
        // Calculate the number of spaces needed on each side
        val spaces = (width - text.length) / 2
        appendPadding(builder, spaces - 1)
        builder.append(text)
        appendPadding(builder, spaces - 2)
        builder.append(" ")
        // When the text is longer than the width, spaces is negative and both paddings add
        // nothing, leaving the text, one or two spaces and the border; for length 30 in width 25,
        // -5 % 2 is -1, so the extra space is still added.
        if ((width - text.length) % 2 != 0) {
            builder.append(" ") // Add an extra space if the remaining space is odd
        }
        // Add the right border
        builder.append("|")
    }

    // Appends count + 1 spaces; nothing for negative counts
    fun appendPadding(builder: StringBuilder, count: Int) {
        repeat(count + 1) {
            builder.append(" ")
        }
    }
}
