/*
 * Reads the boolean auto-location setting from the location preferences.
 */
package com.hyui.mainsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hymodule.common.base.BaseApplication;

public class LocationNeedUtils {

    private static final String KEY_AUTO_LOCATION = "need_auto_location";

    // 自动定位选项, on by default; the default is stored the first time.
    public static boolean isNeedAutoLocation() {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("location", Context.MODE_PRIVATE);
        // apply writes to disk later, but the in-memory preferences already hold true, so the read
        // below gives true either way.
        if (!sp.contains(KEY_AUTO_LOCATION)) {
            sp.edit().putBoolean(KEY_AUTO_LOCATION, true).apply();
        }
        return sp.getBoolean(KEY_AUTO_LOCATION, true);
    }
}
