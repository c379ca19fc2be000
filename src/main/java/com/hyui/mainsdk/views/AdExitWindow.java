/*
 * Focusable popup asking to confirm exit. It holds a message, an exit button that dismisses the
 * popup and finishes the activity, and a cancel button that only dismisses. create builds the
 * views, and show centres the popup over a parent.
 */
package com.hyui.mainsdk.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AdExitWindow extends PopupWindow {

    private AdExitWindow(LinearLayout content) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static AdExitWindow create(Activity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setBackgroundColor(Color.WHITE);
        // The window is made before the buttons so that their click lambdas can capture it.
        // Children are added as message, exit, cancel, and callers index them in that order.
        AdExitWindow window = new AdExitWindow(content);
        TextView message = new TextView(activity);
        message.setText("确定退出吗？");
        Button exit = new Button(activity);
        exit.setText("退出");
        exit.setOnClickListener(v -> {
            window.dismiss();
            activity.finish();
        });
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> window.dismiss());
        content.addView(message);
        content.addView(exit);
        content.addView(cancel);
        return window;
    }

    public void show(ViewGroup parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
