// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// how a distance fills the gaps of a track.
package com.baidu.trace.api.track;

public enum SupplementMode {
    driving, riding, walking
}
