/*
 * Lists the city names from a string-array resource under a header and returns the tapped name to
 * the caller as the city extra with RESULT_OK. The two flags passed by startForResult only choose
 * the header text, and locating wins when both are set.
 */
package com.hyui.mainsdk.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.hycalendar.mainui.R;

import com.hymodule.common.base.BaseActivity;

public class AddCityActivity extends BaseActivity {

    public static void startForResult(Activity activity, boolean locating, boolean locationUnavailable, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddCityActivity.class)
                .putExtra("locating", locating).putExtra("location_unavailable", locationUnavailable), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        TextView head = new TextView(this);
        head.setText(getIntent().getBooleanExtra("locating", false) ? "正在定位，您也可以选择城市"
                : getIntent().getBooleanExtra("location_unavailable", false) ? "无法定位，请选择城市" : "请选择城市");
        // The header is not selectable and takes position 0. getItemAtPosition reads through that
        // offset, so position 1 gives the array's first name.
        list.addHeaderView(head, null, false);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.cities)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("city", (String) parent.getItemAtPosition(position)));
            finish();
        });
        setContentView(list);
    }
}
