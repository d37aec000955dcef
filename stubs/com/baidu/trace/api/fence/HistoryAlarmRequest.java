// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// asks for the crossings of listed geofences by a monitored person in a time range (seconds).
package com.baidu.trace.api.fence;

import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.CoordType;

import java.util.List;

public class HistoryAlarmRequest extends BaseRequest {

    public final long startTime;
    public final long endTime;
    public final String monitoredPerson;
    public final List<Long> fenceIds;
    public final CoordType coordType;

    private HistoryAlarmRequest(int tag, long serviceId, long startTime, long endTime, String monitoredPerson,
                                List<Long> fenceIds, CoordType coordType) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.monitoredPerson = monitoredPerson;
        this.fenceIds = fenceIds;
        this.coordType = coordType;
    }

    public static HistoryAlarmRequest buildServerRequest(int tag, long serviceId, long startTime, long endTime,
                                                         String monitoredPerson, List<Long> fenceIds, CoordType coordType) {
        return new HistoryAlarmRequest(tag, serviceId, startTime, endTime, monitoredPerson, fenceIds, coordType);
    }
}
