// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// a new circle or polygon geofence around a monitored person, kept locally or by the service.
package com.baidu.trace.api.fence;

import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;

import java.util.List;

public class CreateFenceRequest extends BaseRequest {

    public final FenceType fenceType;
    public final FenceShape fenceShape;
    public final String fenceName;
    public final String monitoredPerson;
    public final LatLng center;
    public final double radius;
    public final List<LatLng> vertexes;
    public final int denoise;
    public final CoordType coordType;

    private CreateFenceRequest(int tag, long serviceId, FenceType fenceType, String fenceName, String monitoredPerson,
                               LatLng center, double radius, List<LatLng> vertexes, int denoise, CoordType coordType) {
        this.tag = tag;
        this.serviceId = serviceId;
        this.fenceType = fenceType;
        this.fenceShape = vertexes == null ? FenceShape.circle : FenceShape.polygon;
        this.fenceName = fenceName;
        this.monitoredPerson = monitoredPerson;
        this.center = center;
        this.radius = radius;
        this.vertexes = vertexes;
        this.denoise = denoise;
        this.coordType = coordType;
    }

    public static CreateFenceRequest buildLocalCircleRequest(int tag, long serviceId, String fenceName, String monitoredPerson,
                                                             LatLng center, double radius, int denoise, CoordType coordType) {
        return new CreateFenceRequest(tag, serviceId, FenceType.local, fenceName, monitoredPerson, center, radius, null, denoise, coordType);
    }

    public static CreateFenceRequest buildServerCircleRequest(int tag, long serviceId, String fenceName, String monitoredPerson,
                                                              LatLng center, double radius, int denoise, CoordType coordType) {
        return new CreateFenceRequest(tag, serviceId, FenceType.server, fenceName, monitoredPerson, center, radius, null, denoise, coordType);
    }

    public static CreateFenceRequest buildServerPolygonRequest(int tag, long serviceId, String fenceName, String monitoredPerson,
                                                               List<LatLng> vertexes, int denoise, CoordType coordType) {
        return new CreateFenceRequest(tag, serviceId, FenceType.server, fenceName, monitoredPerson, null, 0, vertexes, denoise, coordType);
    }
}
