// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// a reply that BaiduTrace only names.
package com.baidu.trace.api.fence;

public class MonitoredStatusByLocationResponse {
}
