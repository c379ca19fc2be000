package com.haiyan.apptools;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad SDK's reward video: logs the load it would start.
 */
public class RewardVideo {

    public static final RewardVideo INSTANCE = new RewardVideo();

    public void loadRewardAd(Activity activity) {
        Log.i("AdsStandIn", "loadRewardAd");
    }
}
