// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// how a track is processed before it is answered.
package com.baidu.trace.model;

public class ProcessOption {

    public boolean needDenoise;
    public boolean needVacuate;
    public boolean needMapMatch;
    public int radiusThreshold;
    public TransportMode transportMode = TransportMode.walking;

    public void setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
    }

    public void setNeedVacuate(boolean needVacuate) {
        this.needVacuate = needVacuate;
    }

    public void setNeedMapMatch(boolean needMapMatch) {
        this.needMapMatch = needMapMatch;
    }

    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }

    public void setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
    }
}
