/*
 * Shows one date as a Gregorian line with the weekday, then the same date in ICU's Chinese lunar
 * calendar. The date is read from the bundle_calendar argument as epoch milliseconds. The text is
 * redrawn when the view is created and every time the fragment is shown again, so it follows the
 * argument's value at each showing.
 */
package com.hy.mainui.fragments;

import android.icu.text.DateFormat;
import android.icu.util.ULocale;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hymodule.common.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarDetailFragment extends BaseFragment {

    private TextView mText;

    public static CalendarDetailFragment newInstance() {
        return new CalendarDetailFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mText = new TextView(inflater.getContext());
        showDate();
        return mText;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showDate();
        }
    }

    private void showDate() {
        // requireArguments throws when no arguments were set. A missing key reads as 0, which is
        // the epoch.
        Date date = new Date(requireArguments().getLong("bundle_calendar"));
        mText.setText(new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA).format(date) + "\n农历"
                + DateFormat.getDateInstance(DateFormat.LONG, new ULocale("zh@calendar=chinese")).format(date));
    }
}
