// Stand-in for the base of Baidu's map SDK (not served): holds the application context it was
// initialised with.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
