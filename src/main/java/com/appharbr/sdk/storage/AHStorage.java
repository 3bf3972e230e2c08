package com.appharbr.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.appharbr.sdk.engine.AppHarbr;

import java.util.List;

import p.haeg.adnetwork.AbNormalDataHandler;
import p.haeg.adnetwork.DataMapper;
import p.haeg.adnetwork.SqlQuery;
import p.haeg.adnetwork.StorageQuery;

/**
 * The SDK's storage: its configs, their flags and timestamps, in the app's shared preferences; and the
 * tables of its database (the LevelPlay missed-ad stats); and the abnormal ads' database, for queries.
 */
public final class AHStorage {
    private static volatile AHStorage instance;
    private final SharedPreferences preferences;
    private final Database database;

    private AHStorage(Context context) {
        preferences = context.getSharedPreferences("ah_storage", Context.MODE_PRIVATE);
        database = new Database(context);
    }

    public static AHStorage getInstance() {
        if (instance == null) {
            synchronized (AHStorage.class) {
                if (instance == null) {
                    instance = new AHStorage(AppHarbr.getContext());
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /** Stores a config under dataKey, marks it present under existsKey and records when under metaKey. */
    public void saveConfig(String dataKey, String config, String existsKey, String metaKey) {
        preferences.edit()
                .putString(dataKey, config)
                .putBoolean(existsKey, true)
                .putLong(metaKey, System.currentTimeMillis())
                .apply();
    }

    /** Rows of the abnormal ads' database that the query selects, each turned into a record by the mapper. */
    public <T> List<T> query(SqlQuery query, DataMapper<T> mapper) {
        return AbNormalDataHandler.Companion.create().query(query, mapper);
    }

    /** The rows of the query's table that it selects, as the mapper reads them; null when there are none. */
    public <T> T read(StorageQuery query, DataMapper<T> mapper) {
        try (Cursor cursor = database.getReadableDatabase().query(query.getTable(), null, query.selection(), query.getValues(),
                query.getGroupBy(), null, query.getOrderBy(), String.valueOf(query.getLimit()))) {
            return mapper.fromCursor(cursor);
        }
    }

    /** Puts the query's content in the rows it selects, or in a new row when it selects none. */
    public void write(StorageQuery query) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues content = query.getContent();
        if (db.update(query.getTable(), content, query.selection(), query.getValues()) == 0) {
            db.insert(query.getTable(), null, content);
        }
    }

    private static final class Database extends SQLiteOpenHelper {
        Database(Context context) {
            super(context, "ah_storage.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE levelplay_table (id INTEGER PRIMARY KEY AUTOINCREMENT, ad_format INTEGER, total_ads INTEGER, "
                    + "missed_ads INTEGER, missed_ad_list TEXT, last_sent_date INTEGER, report TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
