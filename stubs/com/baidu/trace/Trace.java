// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// the service and the entity whose track is recorded.
package com.baidu.trace;

public class Trace {

    public final long serviceId;
    public final String entityName;
    public final boolean isNeedObjectStorage;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        this.serviceId = serviceId;
        this.entityName = entityName;
        this.isNeedObjectStorage = isNeedObjectStorage;
    }
}
