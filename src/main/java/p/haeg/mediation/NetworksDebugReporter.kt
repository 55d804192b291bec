/*
 * Builds a fixed-width text table of the integrated ad networks and logs it through
 * SdkLogger.logConfig. A header block shows the SDK version, the block-all flag and the client
 * key. One row follows per map entry, each cell padded by appendCentered and closed by "|", then a
 * closing border.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.util.TreeMap

internal object NetworksDebugReporter {

    /**
     * The text plus padding fills tableItemLength characters before "|". For example, "AB" at
     * width 10 leaves 8: 4 spaces, "AB", 3 spaces, then 1 space. "ABC" at width 10 leaves 7: 3
     * spaces, "ABC", 2 spaces, 1 space, plus 1 for the odd remainder. This holds while the text is
     * at least two characters shorter than the width. Longer text gets a few trailing spaces and
     * widens the row.
     */
    fun appendCentered(tableItem: String, tableItemLength: Int, stringBuilder: StringBuilder) {
        val totalWhiteSpace = tableItemLength - tableItem.length
        val spaceBefore = (totalWhiteSpace / 2) - 1
        val spaceAfter = spaceBefore - 1

        appendSpaces(stringBuilder, spaceBefore)
        stringBuilder.append(tableItem)
        appendSpaces(stringBuilder, spaceAfter)
        stringBuilder.append(" ")
        if (totalWhiteSpace % 2 != 0) {
            stringBuilder.append(" ")
        }
        stringBuilder.append("|")
    }

    /**
     * Because 0..count is inclusive, this appends count+1 spaces; a negative count appends none.
     */
    fun appendSpaces(stringBuilder: StringBuilder, count: Int) {
        for (i in 0..count) {
            stringBuilder.append(" ")
        }
    }

    fun printNetworksTable(integratedAdnetworks: TreeMap<AdSdk, AdapterVersionBase>) {
        val stringBuilder = StringBuilder()
        // The templates are evaluated on each call, so the block-all flag and client key reflect
        // current settings.
        val results = """ 
                  
                         +--------------------------------------------------------------------+
                         |##########                    APPHARBR                    ##########|
                         |##########             AD NETWORKS DEBUGGER               ##########|
                         |##########             SDK Version - 2.19.2               ##########|
                         |##########       Is Debug With Block All - ${SdkManager.isBlockAllEnabled()}          ##########|
                         |########## API KEY - ${SdkSettings.settings.getClientKey()} ##########|
                         +--------------------------------------------------------------------+
     +--------------------------------------------------------------------------------------------------------+
     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |
     ----------------------------------------------------------------------------------------------------------"""
        stringBuilder.append(results)
        // Rows follow the TreeMap's key order, not insertion order.
        for (sdkPair in integratedAdnetworks.entries) {
            stringBuilder.append("\n").append("     |")

            // Three networks get fixed combined labels; every other one shows its uppercased
            // displayName.
            val key = when (sdkPair.key) {
                AdSdk.VUNGLE -> "LiftoffMonetize(Vungle)"
                AdSdk.FYBER -> "DTExchange (Fyber)"
                AdSdk.FACEBOOK -> "Meta (Facebook)"
                else -> sdkPair.key.displayName.uppercase()
            }
            // The widths 25, 21, 32 and 23 set the four column widths of each row.
            appendCentered(key, 25, stringBuilder)
            appendCentered(sdkPair.value.getLazyVersionValue(), 21, stringBuilder)
            appendCentered(sdkPair.value.getAdVersion(), 32, stringBuilder)
            appendCentered(sdkPair.value.getStatus().toString(), 23, stringBuilder)
        }
        stringBuilder.append("\n")
            .append("     +--------------------------------------------------------------------------------------------------------+")
        stringBuilder.append("\n").append("  ")
        SdkLogger.logConfig(stringBuilder.toString())
    }
}
