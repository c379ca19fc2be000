package cn.hyweather.module.bugly;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly upgrade SDK: logs that its upgrade check started.
 */
public class BuglyUtil {

    public static void initUpdate(Context context) {
        Log.i("BuglyStandIn", "bugly upgrade check started");
    }
}
