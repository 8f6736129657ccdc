package com.lordedex.pharmacy.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences store behind ProfileManager, GlobalValueManager and NetAPI. The periods of
 * PersistenceManager are kept in a file of their own, apart from the plain keys, because some keys
 * ("key_phone_number", "key_pharmary_flag") are also plain strings.
 */
public class PreferenceManager implements Constants {

    private static final String PREFS_NAME = "pharmacy_preferences";
    private static final String PERIOD_PREFS_NAME = "pharmacy_periods";
    private static final String SAVED_SUFFIX = "_saved_time";

    private static PreferenceManager instance;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final SharedPreferences mPeriods;

    // 获取实例，应用上下文变化时重新创建
    public static synchronized PreferenceManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.mContext != appContext) {
            instance = new PreferenceManager(appContext);
        }
        return instance;
    }

    private PreferenceManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mPeriods = context.getSharedPreferences(PERIOD_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    /**
     * Records the period of key (in milliseconds, or TIME_FOREVER) and the time it was saved.
     */
    public void putPeriod(String key, long period) {
        mPeriods.edit().putLong(key, period).putLong(key + SAVED_SUFFIX, System.currentTimeMillis()).apply();
    }

    /**
     * True while the entry of key is valid: forever, or now - saved <= period. A key with no
     * period recorded is invalid.
     */
    public boolean checkPeriod(String key) {
        long period = mPeriods.getLong(key, TIME_INVALID);
        if (period == TIME_FOREVER) {
            return true;
        }
        long saved = mPeriods.getLong(key + SAVED_SUFFIX, 0);
        return System.currentTimeMillis() - saved <= period;
    }
}
