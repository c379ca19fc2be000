package com.haiyan.apptools;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad SDK's loader: logs the ad it would load.
 */
public class AdsLoad {

    public static void adsLoad(String adName, Activity activity, Object listener) {
        Log.i("AdsStandIn", "adsLoad " + adName);
    }
}
