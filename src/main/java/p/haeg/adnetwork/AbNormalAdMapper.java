/*
 * Converts AggAbNormalAd records to and from database rows. toContentValues writes nine named
 * columns, and fromCursor reads them back by position from the cursor's current row.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

public class AbNormalAdMapper extends DataMapper<AggAbNormalAd> {

    @NonNull
    public ContentValues toContentValues(AggAbNormalAd data) {
        ContentValues values = new ContentValues();
        // Null data gives an empty ContentValues rather than null.
        if (data == null) return values;
        values.put("guuid", data.getGUuid());
        values.put("cid", data.getCid());
        values.put("uid", data.getUid());
        values.put("adt", data.getAdt());
        values.put("adf", data.getAdf());
        values.put("adfc", data.getAdfc());
        values.put("ads", data.getNumberOfAds());
        values.put("prev_seen", data.getPreviousSeen());
        values.put("last_seen", data.getLastSeen());
        return values;
    }

    @Nullable
    @Override
    public AggAbNormalAd fromCursor(Cursor cursor) {
        // Reads the current row without moving the cursor. Positions 1 to 9 must follow the
        // table's column order, from guuid at 1 to last_seen at 9, with position 0 skipped. A null
        // or empty cursor gives null.
        if (cursor != null && cursor.getCount() >= 1) {
            AggAbNormalAd data = new AggAbNormalAd();
            data.setGUuid(cursor.getString(1));
            data.setCid(cursor.getString(2));
            data.setUid(cursor.getString(3));
            data.setAdt(cursor.getInt(4));
            data.setAdf(cursor.getInt(5));
            data.setAdfc(cursor.getInt(6));
            data.setNumberOfAds(cursor.getInt(7));
            data.setPreviousSeen(cursor.getLong(8));
            data.setLastSeen(cursor.getLong(9));
            return data;
        }
        return null;
    }
}
