// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// the crossings an alarm query found, in time order.
package com.baidu.trace.api.fence;

import java.util.List;

public class HistoryAlarmResponse {

    public final int status;
    public final String message;
    private final List<FenceAlarmInfo> fenceAlarmInfos;

    public HistoryAlarmResponse(int status, String message, List<FenceAlarmInfo> fenceAlarmInfos) {
        this.status = status;
        this.message = message;
        this.fenceAlarmInfos = fenceAlarmInfos;
    }

    public List<FenceAlarmInfo> getFenceAlarmInfos() {
        return fenceAlarmInfos;
    }
}
