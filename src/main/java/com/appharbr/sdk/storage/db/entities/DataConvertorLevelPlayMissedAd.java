/*
 * Maps LevelPlay missed-ad stats to a levelplay_table row and back, storing the missed-ad list as
 * JSON array text. Reading takes the cursor's first row and returns null when there is no row or
 * when the list text is not a JSON array.
 */
package com.appharbr.sdk.storage.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import p.haeg.adnetwork.DataMapper;
import p.haeg.adnetwork.LevelPlayMissedAd;

/** Turns the LevelPlay missed-ad stats into a row of levelplay_table and back. */
public class DataConvertorLevelPlayMissedAd extends DataMapper<LevelPlayMissedAd> {

    /**
     * No id is put, so an insert receives the AUTOINCREMENT id that levelplay_table assigns.
     */
    @Override
    public ContentValues toContentValues(LevelPlayMissedAd data) {
        ContentValues values = new ContentValues();
        values.put("ad_format", data.getAdFormatId());
        values.put("total_ads", data.getTotalAds());
        values.put("missed_ads", data.getMissedAds());
        // The list is wrapped in a JSONArray and written as its text, for example ["a","b"].
        values.put("missed_ad_list", new JSONArray(data.getMissedAdList()).toString());
        values.put("last_sent_date", data.getLastSentDate());
        values.put("report", data.getReport());
        return values;
    }

    /** The cursor's first row; null when it has none. */
    @Nullable
    @Override
    public LevelPlayMissedAd fromCursor(@Nullable Cursor cursor) {
        // moveToFirst sets the position itself, so where the cursor stood before doesn't matter;
        // an empty cursor gives null.
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        List<String> missedAdList = new ArrayList<>();
        try {
            // Malformed list text makes the whole row read as null rather than returning stats
            // with a partial list.
            JSONArray list = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow("missed_ad_list")));
            for (int i = 0; i < list.length(); i++) {
                missedAdList.add(list.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
        // The constructor takes the values in a different order from the columns: total, missed
        // count, list, last sent date, report, and the ad format last.
        return new LevelPlayMissedAd(
                cursor.getInt(cursor.getColumnIndexOrThrow("total_ads")),
                cursor.getInt(cursor.getColumnIndexOrThrow("missed_ads")),
                missedAdList,
                cursor.getLong(cursor.getColumnIndexOrThrow("last_sent_date")),
                cursor.getString(cursor.getColumnIndexOrThrow("report")),
                cursor.getInt(cursor.getColumnIndexOrThrow("ad_format")));
    }
}
