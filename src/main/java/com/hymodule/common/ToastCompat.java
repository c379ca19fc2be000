/*
 * Shows a short toast through the application context. BaseApplication.onCreate must have run
 * first.
 */
package com.hymodule.common;

import android.widget.Toast;

import com.hymodule.common.base.BaseApplication;

public class ToastCompat {

    public static void show(String text) {
        Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
