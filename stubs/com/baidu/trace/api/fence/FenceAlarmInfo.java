// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// one crossing of a geofence's border by its monitored person.
package com.baidu.trace.api.fence;

public class FenceAlarmInfo {

    private final long fenceId;
    private final String fenceName;
    private final String monitoredPerson;
    private final MonitoredAction monitoredAction;

    public FenceAlarmInfo(long fenceId, String fenceName, String monitoredPerson, MonitoredAction monitoredAction) {
        this.fenceId = fenceId;
        this.fenceName = fenceName;
        this.monitoredPerson = monitoredPerson;
        this.monitoredAction = monitoredAction;
    }

    public long getFenceId() {
        return fenceId;
    }

    public String getFenceName() {
        return fenceName;
    }

    public String getMonitoredPerson() {
        return monitoredPerson;
    }

    public MonitoredAction getMonitoredAction() {
        return monitoredAction;
    }
}
