/*
 * Wraps one Baidu LocationClient: listeners are registered on it, and then it is started so it
 * delivers fixes.
 */
package com.galvetor.camera;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;

/**
 * Location fixes, with their address, through Baidu's location client.
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        // Built on the application context, so the client holds no activity.
        client = new LocationClient(context.getApplicationContext());
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void start() {
        client.start();
    }
}
