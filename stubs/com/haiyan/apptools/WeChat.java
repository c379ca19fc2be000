package com.haiyan.apptools;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the WeChat SDK: logs the weather mini program it would open.
 */
public class WeChat {

    public static void openMiniProgramWeather(Context context) {
        Log.i("WeChatStandIn", "openMiniProgramWeather");
    }
}
