/*
 * Fragment with no view of its own; newInstance just constructs it.
 */
package com.hyui.mainsdk.fragments;

import com.hymodule.common.base.BaseFragment;

public class MainFragment extends BaseFragment {

    public static MainFragment newInstance() {
        return new MainFragment();
    }
}
