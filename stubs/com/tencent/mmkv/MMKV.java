// Stand-in for Tencent MMKV (served, but its JNI library is built for Android's libc and cannot
// load on the JVM): the called members, kept in SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static SharedPreferences prefs;
    private static MMKV instance;

    public static String initialize(Context context) {
        prefs = context.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE);
        instance = new MMKV();
        // Unlike MMKV, nothing is created at this returned path.
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (instance == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        return instance;
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
