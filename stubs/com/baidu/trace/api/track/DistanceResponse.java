// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// the distance, in metres, that a distance query found.
package com.baidu.trace.api.track;

public class DistanceResponse {

    private final double distance;

    public DistanceResponse(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }
}
