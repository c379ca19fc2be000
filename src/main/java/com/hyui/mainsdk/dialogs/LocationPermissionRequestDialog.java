/*
 * Dialog fragment asking to turn on location. Its positive and negative buttons call onAllowed or
 * onDenied on the CallBack passed to show.
 */
package com.hyui.mainsdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class LocationPermissionRequestDialog extends DialogFragment {

    private CallBack mCallBack;

    // This dialog asks the same whatever the three flags say.
    public static void show(FragmentManager fm, boolean flag1, boolean flag2, boolean flag3, CallBack callBack) {
        LocationPermissionRequestDialog dialog = new LocationPermissionRequestDialog();
        // show is the only place the callback gets set, so the dialog must be opened through it.
        dialog.mCallBack = callBack;
        dialog.show(fm, "LocationPermissionRequestDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext()).setMessage("开启定位，为您提供当地天气")
                .setPositiveButton("允许", (d, which) -> mCallBack.onAllowed())
                .setNegativeButton("不允许", (d, which) -> mCallBack.onDenied()).create();
    }

    public interface CallBack {
        void onAllowed();

        void onDenied();
    }
}
