// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// asks what the device holds of an entity's points.
package com.baidu.trace.api.track;

import com.baidu.trace.model.BaseRequest;

public class QueryCacheTrackRequest extends BaseRequest {

    public String entityName;

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
