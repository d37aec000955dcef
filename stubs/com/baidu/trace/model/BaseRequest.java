// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// what every request names: the caller's tag and the service.
package com.baidu.trace.model;

public class BaseRequest {

    public int tag;
    public long serviceId;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }
}
