/*
 * Maps an AbNormalAd to the values of one abnormal_table row and reads one back from a cursor. The
 * list of blocked triggers is stored as pipe-joined text.
 */
package com.appharbr.sdk.storage.db.entities

import android.content.ContentValues
import android.database.Cursor
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import p.haeg.adnetwork.DataMapper

/** Turns an abnormal impression into a row of abnormal_table and back; the triggers are stored as "1|2". */
class DataConvertorAbNormal : DataMapper<AbNormalAd>() {
    override fun toContentValues(data: AbNormalAd): ContentValues = ContentValues().apply {
        put("iuuid", data.iuuid)
        put("ad_format", data.ad_format)
        put("ad_format_class", data.ad_format_class)
        put("ad_network", data.ad_network)
        put("ad_network_ver", data.ad_network_ver)
        // For example, triggers [1, 2] are stored as "1|2", and an empty list is stored as an
        // empty string.
        put("blocked_triggers", data.blocked_triggers.joinToString("|"))
        put("display_time", data.display_time)
        put("block_time", data.block_time)
        put("creative_id", data.creative_id)
        put("unit_id", data.unit_id)
        put("pimp_id", data.pimp_id)
    }

    /**
     * Reads the row the cursor already points at and never moves it, so the caller must position
     * the cursor first.
     */
    override fun fromCursor(cursor: Cursor?): AbNormalAd? {
        cursor ?: return null
        // A NULL text column reads as an empty string, and a missing column throws
        // IllegalArgumentException from getColumnIndexOrThrow.
        fun text(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column)) ?: ""
        fun number(column: String) = cursor.getLong(cursor.getColumnIndexOrThrow(column))
        // The numeric columns are read as long and narrowed with toInt. Splitting "" gives [""],
        // which toIntOrNull drops, so an empty trigger column yields an empty list; any piece that
        // isn't a number is dropped as well.
        return AbNormalAd(
            iuuid = text("iuuid"),
            ad_format = number("ad_format").toInt(),
            ad_format_class = number("ad_format_class").toInt(),
            ad_network = number("ad_network").toInt(),
            ad_network_ver = text("ad_network_ver"),
            blocked_triggers = text("blocked_triggers").split("|").mapNotNull { it.toIntOrNull() },
            display_time = number("display_time"),
            block_time = number("block_time"),
            creative_id = text("creative_id"),
            unit_id = text("unit_id"),
            pimp_id = text("pimp_id"),
        )
    }
}
