/*
 * Wraps one private preferences file named KeyStoreSP: getString returns null for a missing key,
 * which KeyStoreHelper takes to mean that no key exists yet, and putString saves with apply.
 */
package com.zj.swtxgl.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存加密密钥的 SharedPreferences
 */
public class SharedPreferencesHelper {
    private static final String PREF_NAME = "KeyStoreSP";

    private final SharedPreferences mPrefs;

    public SharedPreferencesHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory value immediately and writes to disk in the background, so a
        // failed disk write is not reported to the caller.
        mPrefs.edit().putString(key, value).apply();
    }
}
