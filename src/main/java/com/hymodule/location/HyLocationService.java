/*
 * Singleton that runs a one-shot location request and answers through EventBus with the caller's
 * tag. A fix brings HyLocationSpecialTag. When no provider is enabled or coarse permission is
 * missing, HyLocationErrorSpecialEvent is posted at once. The tag lets subscribers match an answer
 * to its request.
 */
package com.hymodule.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.hymodule.common.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;

public class HyLocationService {

    private static final HyLocationService INSTANCE = new HyLocationService();

    public static HyLocationService getInstance() {
        return INSTANCE;
    }

    // One fix, then HyLocationSpecialTag; HyLocationErrorSpecialEvent without permission or provider.
    public void specialRequest(String tag) {
        Context context = BaseApplication.getInstance();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is preferred over GPS; with neither enabled, provider is null.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new HyLocationErrorSpecialEvent(tag));
            return;
        }
        // The listener runs on the main looper. The Location itself is dropped and only the tag is
        // posted.
        manager.requestSingleUpdate(provider, location -> EventBus.getDefault().post(new HyLocationSpecialTag(tag)), Looper.getMainLooper());
    }
}
