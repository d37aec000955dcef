// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// removes listed geofences of a monitored person, local or the service's.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.BaseRequest;

import java.util.List;

public class DeleteFenceRequest extends BaseRequest {

    public final FenceType fenceType;
    public final String monitoredPerson;
    public final List<Long> fenceIds;

    private DeleteFenceRequest(int tag, long serviceId, FenceType fenceType, String monitoredPerson, List<Long> fenceIds) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.fenceType = fenceType;
        this.monitoredPerson = monitoredPerson;
        this.fenceIds = fenceIds;
    }

    public static DeleteFenceRequest buildLocalRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds) {
        return new DeleteFenceRequest(tag, serviceId, FenceType.local, monitoredPerson, fenceIds);
    }

    public static DeleteFenceRequest buildServerRequest(int tag, long serviceId, String monitoredPerson, List<Long> fenceIds) {
        return new DeleteFenceRequest(tag, serviceId, FenceType.server, monitoredPerson, fenceIds);
    }
}
