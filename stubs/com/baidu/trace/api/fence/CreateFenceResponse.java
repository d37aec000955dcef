// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// the geofence a create request made.
package com.baidu.trace.api.fence;

public class CreateFenceResponse {

    public final int status;
    public final String message;
    private final long fenceId;
    private final String fenceName;
    private final FenceShape fenceShape;
    private final FenceType fenceType;

    public CreateFenceResponse(int status, String message, long fenceId, String fenceName, FenceShape fenceShape, FenceType fenceType) {
        this.status = status;
        this.message = message;
        this.fenceId = fenceId;
        this.fenceName = fenceName;
        this.fenceShape = fenceShape;
        this.fenceType = fenceType;
    }

    public long getFenceId() {
        return fenceId;
    }

    public String getFenceName() {
        return fenceName;
    }

    public FenceShape getFenceShape() {
        return fenceShape;
    }

    public FenceType getFenceType() {
        return fenceType;
    }
}
