// Stand-in for Tencent's MMKV key-value store, whose published library holds only Android
// native code and cannot load on the JVM. It keeps each store's values in SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;
    private static Context context;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        MMKV.context = context.getApplicationContext();
        return MMKV.context.getFilesDir().getAbsolutePath();
    }

    /**
     * The mode argument is ignored here, whereas real MMKV uses MULTI_PROCESS_MODE to share one
     * store across processes.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        return new MMKV(context.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
