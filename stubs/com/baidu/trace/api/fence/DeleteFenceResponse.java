// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// whether a delete request removed anything.
package com.baidu.trace.api.fence;

public class DeleteFenceResponse {

    public final int status;
    public final String message;

    public DeleteFenceResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
