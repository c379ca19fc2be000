/*
 * Shows a platform CalendarView and keeps the last picked day as epoch milliseconds for
 * getSelectedDate. Until a day is picked, the value is the fragment's creation time.
 */
package com.hy.mainui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.hymodule.common.base.BaseFragment;

import java.util.Calendar;

public class CalendarFragment extends BaseFragment implements CalendarView.OnDateChangeListener {

    private long mSelectedDate = System.currentTimeMillis();

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalendarView calendarView = new CalendarView(inflater.getContext());
        // Restores the kept date each time the view is rebuilt, so the view does not reset to
        // today.
        calendarView.setDate(mSelectedDate);
        calendarView.setOnDateChangeListener(this);
        return calendarView;
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays that of the moment
        // getInstance ran. Month is 0-based, as CalendarView gives it.
        calendar.set(year, month, dayOfMonth);
        mSelectedDate = calendar.getTimeInMillis();
    }

    public long getSelectedDate() {
        return mSelectedDate;
    }
}
