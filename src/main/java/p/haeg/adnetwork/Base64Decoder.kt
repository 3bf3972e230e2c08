/*
 * Turns an optional encoding label and content into text: an empty label passes content through,
 * "base64" decodes it as UTF-8 text, and any other label, null included, yields null.
 */
package p.haeg.adnetwork

import android.util.Base64
import java.nio.charset.StandardCharsets

object Base64Decoder {
    /** The decoder, as Java callers reach it. */
    @JvmField
    val instance: Base64Decoder = this

    fun decodeBase64(s: String): String {
        val decodedBytes: ByteArray = Base64.decode(s, Base64.DEFAULT)
        return String(decodedBytes, StandardCharsets.UTF_8)
    }

    fun decodeIfEncoded(encoding: String?, content: String): String? {
        return when (encoding) {
            "" -> {
                content
            }

            "base64" -> {
                decodeBase64(content)
            }

            else -> {
                null
            }
        }
    }
}
