// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// the points a history query found.
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {

    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(List<TrackPoint> trackPoints) {
        this.trackPoints = trackPoints;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
