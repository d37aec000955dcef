// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// the coordinate system of a position.
package com.baidu.trace.model;

public enum CoordType {
    bd09ll, gcj02, wgs84
}
