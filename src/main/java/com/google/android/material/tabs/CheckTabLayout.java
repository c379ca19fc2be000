/*
 * A TabLayout whose selection an ICheckTab can veto. selectTab hands a tab on to TabLayout only
 * when the tab is null, no check is set, or checkTabSelectable returns true; otherwise the current
 * selection stays as it is.
 */
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;

public class CheckTabLayout extends TabLayout {

    private ICheckTab mCheck;

    public CheckTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheck(ICheckTab check) {
        mCheck = check;
    }

    @Override
    public void selectTab(Tab tab, boolean updateIndicator) {
        if (tab == null || mCheck == null || mCheck.checkTabSelectable(tab)) {
            super.selectTab(tab, updateIndicator);
        }
    }

    public interface ICheckTab {
        boolean checkTabSelectable(TabLayout.Tab tab);
    }
}
