// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// one recorded position of an entity.
package com.baidu.trace.api.track;

import com.baidu.trace.model.LatLng;

public class TrackPoint {

    private final LatLng location;
    private final long locTime;
    private final double speed;
    private final double direction;
    private final double height;
    private final double radius;

    public TrackPoint(LatLng location, long locTime, double speed, double direction, double height, double radius) {
        this.location = location;
        this.locTime = locTime;
        this.speed = speed;
        this.direction = direction;
        this.height = height;
        this.radius = radius;
    }

    public LatLng getLocation() {
        return location;
    }

    public long getLocTime() {
        return locTime;
    }

    public double getSpeed() {
        return speed;
    }

    public double getDirection() {
        return direction;
    }

    public double getHeight() {
        return height;
    }

    public double getRadius() {
        return radius;
    }
}
