// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// the shape of a geofence.
package com.baidu.trace.api.fence;

public enum FenceShape {
    circle, polygon
}
