/*
 * Empty Fragment base that adds nothing to the androidx Fragment.
 */
package com.hymodule.common.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
