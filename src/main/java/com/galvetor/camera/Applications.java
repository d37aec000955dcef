/*
 * Starts the Baidu map SDK and a location service when the app starts, and copies each usable fix
 * into static fields that the rest of the app reads.
 */
package com.galvetor.camera;

import android.app.Application;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;

/**
 * The app's Application: keeps the latest location fix in lat, lon and address for the stamps and
 * slots of the photo screens.
 */
public class Applications extends Application {

    /**
     * Written on the location callback and read from the screens; until the first fix arrives they
     * hold 0.0, 0.0 and the empty string.
     */
    public static double lat = 0.0;
    public static double lon = 0.0;
    public static String address = "";

    @Override
    public void onCreate() {
        super.onCreate();
        BMapManager.init(this);
        LocationService locationService = new LocationService(this);
        locationService.registerListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Server-error fixes are dropped and the last known location is kept.
                if (location == null || location.getLocType() == BDLocation.TypeServerError) {
                    return;
                }
                lat = location.getLatitude();
                lon = location.getLongitude();
                address = location.getAddrStr();
            }
        });
        // Started after the listener is registered, so the first fix is not missed.
        locationService.start();
    }
}
