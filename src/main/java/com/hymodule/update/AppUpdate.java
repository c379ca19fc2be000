/*
 * Singleton that checks for a newer version on a background thread. It reads one integer version
 * code from the update address and compares it with the installed versionCode. The outcome goes to
 * the single stored Callback on the main thread. setCallback must have run before that posted
 * result executes, since the field is read only then.
 */
package com.hymodule.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.hycalendar.mainui.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * 自定义升级: onOpened when the update server's newest version code is newer than this app's, else onClosed.
 */
public class AppUpdate {

    private static final AppUpdate INSTANCE = new AppUpdate();

    private Callback mCallback;

    public static AppUpdate instance() {
        return INSTANCE;
    }

    public AppUpdate setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void checkUpdate(String appKey, String userId, String token, boolean manual, Activity activity) {
        new Thread(() -> {
            int newest = 0;
            // These start values make any failure end in onClosed. If the installed code can't be
            // read, MAX_VALUE is never exceeded; if the server fails, newest stays 0.
            int current = Integer.MAX_VALUE;
            try {
                current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                URL url = new URL(activity.getString(R.string.update_url) + "?appKey=" + appKey + "&userId=" + userId + "&token=" + token);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    // The first line, trimmed, must be a plain integer. No line, or other text,
                    // throws and lands in the catch.
                    newest = Integer.parseInt(reader.readLine().trim());
                }
            } catch (Exception e) {
                Log.w("AppUpdate", "检查升级失败", e);
            }
            final int code = newest;
            // For example, server 2 with installed 1 gives onOpened(2), while a failed fetch gives
            // onClosed(0).
            final boolean open = newest > current;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (open) {
                    mCallback.onOpened(code);
                } else {
                    mCallback.onClosed(code);
                }
            });
        }).start();
    }

    public interface Callback {
        void onOpened(int code);

        void onClosed(int code);
    }
}
