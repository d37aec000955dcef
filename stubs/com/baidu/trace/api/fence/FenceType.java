// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// where a geofence is kept.
package com.baidu.trace.api.fence;

public enum FenceType {
    local, server
}
