package com.appharbr.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.appharbr.sdk.engine.AppHarbr;

import java.util.List;

import p.haeg.adnetwork.AbNormalDataHandler;
import p.haeg.adnetwork.DataMapper;
import p.haeg.adnetwork.SqlQuery;

/** The SDK's key-value storage: its configs, their flags and timestamps, in the app's shared preferences. */
public final class AHStorage {
    private static volatile AHStorage instance;
    private final SharedPreferences preferences;

    private AHStorage(Context context) {
        preferences = context.getSharedPreferences("ah_storage", Context.MODE_PRIVATE);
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

    /** Rows of the SDK's database (its abnormal ads), each turned into a record by the mapper. */
    public <T> List<T> query(SqlQuery query, DataMapper<T> mapper) {
        return AbNormalDataHandler.Companion.create().query(query, mapper);
    }

    /** Stores a config under dataKey, marks it present under existsKey and records when under metaKey. */
    public void saveConfig(String dataKey, String config, String existsKey, String metaKey) {
        preferences.edit()
                .putString(dataKey, config)
                .putBoolean(existsKey, true)
                .putLong(metaKey, System.currentTimeMillis())
                .apply();
    }
}
