// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// a position.
package com.baidu.trace.model;

public class LatLng {

    public double latitude;
    public double longitude;
}
