/*
 * Keeps the Application in a static for global lookup. getInstance gives null until onCreate sets
 * it, which happens before Utils.init runs.
 */
package com.hymodule.common.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class BaseApplication extends Application {

    private static BaseApplication sInstance;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
    }
}
