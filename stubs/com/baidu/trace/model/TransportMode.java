// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// how the entity moves, for processing a track.
package com.baidu.trace.model;

public enum TransportMode {
    driving, riding, walking
}
