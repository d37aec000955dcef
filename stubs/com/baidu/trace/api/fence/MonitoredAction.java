// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// a crossing of a geofence's border.
package com.baidu.trace.api.fence;

public enum MonitoredAction {
    enter, exit
}
