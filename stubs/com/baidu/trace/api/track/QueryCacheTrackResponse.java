// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device):
// what the device holds, per entity.
package com.baidu.trace.api.track;

import java.util.List;

public class QueryCacheTrackResponse {

    private final List<CacheTrackInfo> result;

    public QueryCacheTrackResponse(List<CacheTrackInfo> result) {
        this.result = result;
    }

    public List<CacheTrackInfo> getResult() {
        return result;
    }
}
