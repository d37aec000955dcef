// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// drops what the device holds of the listed entities' points.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseRequest;

import java.util.List;

public class ClearCacheTrackRequest extends BaseRequest {

    public List<String> entityNames;

    public void setEntityNames(List<String> entityNames) {
        this.entityNames = entityNames;
    }
}
