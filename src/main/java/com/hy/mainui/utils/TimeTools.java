/*
 * Tells whether the first install lies more than a number of days back. lastPauseTime is shared
 * mutable state.
 */
package com.hy.mainui.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.hymodule.common.base.BaseApplication;

public class TimeTools {

    public static long lastPauseTime;

    public static boolean isInstallOverDays(int days) {
        Context context = BaseApplication.getInstance();
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // The long literal makes the product a long, so it does not overflow. For 2 days the
            // gap must exceed 172,800,000 ms.
            return System.currentTimeMillis() - installTime > days * 86_400_000L;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
