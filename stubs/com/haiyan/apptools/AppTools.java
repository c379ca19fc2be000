package com.haiyan.apptools;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's switches: every ad path is on, and calls only log what they would do.
 */
public class AppTools {

    public static boolean needAdsTest = true;

    public static void launchMediationTestTool(Context context) {
        Log.i("AdsStandIn", "launchMediationTestTool");
    }

    public static boolean isShowCsjAds() {
        return true;
    }

    public static boolean isRewardVideoApp() {
        return true;
    }
}
