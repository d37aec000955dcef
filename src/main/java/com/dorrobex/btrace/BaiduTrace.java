/*
 * Bridges a hybrid app's script layer to the Baidu trace SDK. Each jsmethod_ entry point reads its
 * arguments from a UZModuleContext, builds a request for LBSTraceClient, and replies through that
 * context's success with a JSON object. jsmethod_initTrace must run first, because it creates the
 * three shared fields mTrace, mTraceClient and mTraceListener; every other entry point checks
 * mTraceClient for null before using it. Service and gather start/stop outcomes arrive later
 * through mTraceListener, which reports them on the context captured by initTrace. Queries and
 * fence operations use per-call listeners that answer on their own context through the callbackFor
 * helpers, which flatten SDK responses into plain JSON.
 */
package com.dorrobex.btrace;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.baidu.trace.api.fence.AddMonitoredPersonResponse;
import com.baidu.trace.api.fence.CreateFenceRequest;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceRequest;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.DeleteMonitoredPersonResponse;
import com.baidu.trace.api.fence.FenceAlarmInfo;
import com.baidu.trace.api.fence.FenceListResponse;
import com.baidu.trace.api.fence.FenceShape;
import com.baidu.trace.api.fence.FenceType;
import com.baidu.trace.api.fence.HistoryAlarmRequest;
import com.baidu.trace.api.fence.HistoryAlarmResponse;
import com.baidu.trace.api.fence.ListMonitoredPersonResponse;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.api.fence.MonitoredStatusByLocationResponse;
import com.baidu.trace.api.fence.MonitoredStatusResponse;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.fence.UpdateFenceResponse;
import com.baidu.trace.api.track.CacheTrackInfo;
import com.baidu.trace.api.track.ClearCacheTrackRequest;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.QueryCacheTrackRequest;
import com.baidu.trace.api.track.QueryCacheTrackResponse;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.PushMessage;
import com.baidu.trace.model.TransportMode;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one trace session per module instance; the three fields below stay null until
 * jsmethod_initTrace assigns them, and a later initTrace call replaces them.
 */
public class BaiduTrace extends UZModule {

    /**
     * Entity description (service id, entity name, object storage flag) handed to startTrace and
     * stopTrace, so those calls always act on the entity from the latest initTrace.
     */
    private Trace mTrace;
    /**
     * SDK client behind every request; its null check is the only readiness test the entry points
     * make, none of them tests mTrace or mTraceListener.
     */
    private LBSTraceClient mTraceClient;
    /**
     * Listener shared by startTrace, stopTrace, startGather and stopGather, so all four report
     * their asynchronous results to the context captured in initTrace rather than to their own.
     */
    private OnTraceListener mTraceListener;

    public BaiduTrace(UZWebView webView) {
        super(webView);
    }

    /**
     * Creates the entity, client and listener, then answers {status: true} at once, or {status:
     * false} if construction throws; the trace service itself is not started here.
     */
    public void jsmethod_initTrace(final UZModuleContext uzContext) {
        long serviceId = uzContext.optLong("serviceId");
        String entityName = uzContext.optString("entityName");
        boolean isNeedObjectStorage = uzContext.optBoolean("isNeedObjectStorage");
        try {
            // If this Trace is built but LBSTraceClient then throws, mTrace keeps the new entity
            // while mTraceClient and mTraceListener keep their previous values, and the script
            // still gets status false.
            mTrace = new Trace(serviceId, entityName, isNeedObjectStorage);
            // The client is built on the application context rather than directly on the module's
            // context.
            mTraceClient = new LBSTraceClient(context().getApplicationContext());

            // The anonymous listener captures uzContext, so each later start/stop event is sent on
            // this initTrace context as {eventType, message, code}, after the status reply below.
            // For example a completed startTrace produces eventType "serviceStart" with the SDK
            // status as code.
            mTraceListener = new OnTraceListener() {

                public void onStartTraceCallback(int status, String message) {
                    callback(uzContext, "serviceStart", message, status);
                }

                @Override
                public void onStopTraceCallback(int status, String message) {
                    callback(uzContext, "serviceStop", message, status);
                }

                @Override
                public void onStartGatherCallback(int status, String message) {
                    callback(uzContext, "gatherStart", message, status);
                }

                @Override
                public void onStopGatherCallback(int status, String message) {
                    callback(uzContext, "gatherStop", message, status);
                }

                @Override
                public void onPushCallback(byte messageNo, PushMessage message) {

                }

                @Override
                public void onBindServiceCallback(int status, String message) {

                }

                @Override
                public void onInitBOSCallback(int status, String message) {

                }
            };
            // Sent before any event, so the script sees this status reply first on the same
            // context that later carries the service and gather events.
            callbackWithStatus(uzContext, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is reported with the same {status} shape as success, so the script only
            // needs to test one boolean.
            callbackWithStatus(uzContext, false);
        }

    }

    /**
     * 回调状态
     */
    public void callbackWithStatus(UZModuleContext moduleContext, boolean status) {
        // Wraps a single boolean as {status: ...}; used both for immediate acknowledgements and
        // for the path where mTraceClient is still null.
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 采集周期和打包周期设置
     * @param uzContext
     */
    public void jsmethod_setInterval(UZModuleContext uzContext) {
        // Both periods default to 2 when the script omits them and are passed on unchanged, with
        // no range check here. Example: {gatherInterval: 5} becomes setInterval(5, 2).
        int gatherInterval = uzContext.optInt("gatherInterval", 2);
        int packInterval = uzContext.optInt("packInterval", 2);
        if (mTraceClient != null) {
            mTraceClient.setInterval(gatherInterval, packInterval);
            // true means the values reached the client, not that the SDK reported success; no SDK
            // result is returned here.
            callbackWithStatus(uzContext, true);
        } else {
            callbackWithStatus(uzContext, false);
        }

    }

    /**
     * 启动轨迹服务
     * @param uzContext
     */
    public void jsmethod_startTrace(UZModuleContext uzContext) {
        if (mTraceClient != null) {
            // Uses the entity and listener from initTrace. The true sent next only confirms the
            // call was issued; the real outcome arrives later as a "serviceStart" event on the
            // initTrace context.
            mTraceClient.startTrace(mTrace, mTraceListener);
            callbackWithStatus(uzContext, true);
        } else {
            callbackWithStatus(uzContext, false);
        }

    }

    /**
     * 启动采集服务
     * @param uzContext
     */
    public void jsmethod_startGather(UZModuleContext uzContext) {
        if (mTraceClient != null) {
            // The outcome of starting collection arrives later as a "gatherStart" event on the
            // initTrace context, not on this call's context.
            mTraceClient.startGather(mTraceListener);
            callbackWithStatus(uzContext, true);
        } else {
            callbackWithStatus(uzContext, false);
        }
    }

    /**
     * 停止轨迹服务
     * @param uzContext
     */
    public void jsmethod_stopTrace(UZModuleContext uzContext) {
        if (mTraceClient != null) {
            // Stops the entity stored in mTrace, the same one startTrace used; the result comes
            // back as a "serviceStop" event on the initTrace context.
            mTraceClient.stopTrace(mTrace, mTraceListener);
            callbackWithStatus(uzContext, true);
        } else {
            callbackWithStatus(uzContext, false);
        }
    }

    /**
     * 停止采集服务
     * @param uzContext
     */
    public void jsmethod_stopGather(UZModuleContext uzContext) {
        if (mTraceClient != null) {
            // The result comes back as a "gatherStop" event on the initTrace context; this call's
            // context only receives the immediate status.
            mTraceClient.stopGather(mTraceListener);
            callbackWithStatus(uzContext, true);
        } else {
            callbackWithStatus(uzContext, false);
        }
    }

    /**
     * 查询历史轨迹
     */
    public void jsmethod_queryHistoryTrack(final UZModuleContext uzContext) {
        // tag, service id and entity name go into the request constructor; the time range and
        // paging are applied afterwards through setters.
        int tag = uzContext.optInt("tag");
        long serviceId = uzContext.optLong("serviceId");
        String entityName = uzContext.optString("entityName");
        // Start and end times are read as int and passed to the request unchanged.
        int startTime = uzContext.optInt("startTime");
        int endTime = uzContext.optInt("endTime");
        int pageSize = uzContext.optInt("pageSize");
        int pageIndex = uzContext.optInt("pageIndex");

        HistoryTrackRequest request = new HistoryTrackRequest(tag, serviceId, entityName);
        // A processOption object switches the request to processed mode; when the key is absent
        // the request is sent without setProcessed or a ProcessOption.
        JSONObject processOption = uzContext.optJSONObject("processOption");
        if (processOption != null) {
            request.setProcessed(true);
            ProcessOption processOption1 = new ProcessOption();
            // Missing flags read as false and a missing radiusThreshold as 0, following org.json's
            // optBoolean and optInt defaults.
            processOption1.setNeedDenoise(processOption.optBoolean("needDenoise"));
            processOption1.setNeedVacuate(processOption.optBoolean("needVacuate"));
            processOption1.setNeedMapMatch(processOption.optBoolean("needMapMatch"));
            processOption1.setRadiusThreshold(processOption.optInt("radiusThreshold"));

            // Defaults to walking, and any value other than exactly "driving" or "riding" also
            // ends in walking. Example: "Driving" with a capital letter maps to walking because
            // equals is case-sensitive.
            String transport = processOption.optString("transportMode", "walking");
            if ("driving".equals(transport)) {
                processOption1.setTransportMode(TransportMode.driving);
            } else if ("riding".equals(transport)) {
                processOption1.setTransportMode(TransportMode.riding);
            } else {
                processOption1.setTransportMode(TransportMode.walking);
            }
            request.setProcessOption(processOption1);

        }
        request.setStartTime(startTime);
        request.setEndTime(endTime);
        request.setPageSize(pageSize);
        request.setPageIndex(pageIndex);

        // Only onHistoryTrackCallback is overridden; the response's point list goes to
        // callbackForHistoryTrack on this call's context.
        OnTrackListener onTrackListener = new OnTrackListener() {
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                List<TrackPoint> trackPoints = response.getTrackPoints();
                callbackForHistoryTrack(uzContext, trackPoints);
            }
        };
        if (mTraceClient != null) {
            mTraceClient.queryHistoryTrack(request, onTrackListener);
        }

    }

    /**
     * 查询历史轨迹回调
     * @param trackPoints
     */
    public void callbackForHistoryTrack(UZModuleContext moduleContext, List<TrackPoint> trackPoints) {
        // Produces {result: [...]} with one object per track point, in the order the SDK returned
        // them.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // A null point list yields {result: []} instead of an error.
            if (trackPoints != null) {
                for (int i = 0; i < trackPoints.size(); i++) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("direction", trackPoints.get(i).getDirection());
                    jsonObject1.put("height", trackPoints.get(i).getHeight());
                    jsonObject1.put("locTime", trackPoints.get(i).getLocTime());
                    jsonObject1.put("radius", trackPoints.get(i).getRadius());
                    jsonObject1.put("speed", trackPoints.get(i).getSpeed());
                    // Latitude and longitude come from getLocation, so each point is flattened
                    // into one object with seven keys.
                    jsonObject1.put("latitude", trackPoints.get(i).getLocation().latitude);
                    jsonObject1.put("longitude", trackPoints.get(i).getLocation().longitude);
                    jsonArray.put(jsonObject1);
                }
            }
            jsonObject.put("result", jsonArray);
            moduleContext.success(jsonObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建圆形围栏函数
     * @param uzContext
     */
    public void jsmethod_createCircleFence(final UZModuleContext uzContext) {
        // All argument reading, request building and the SDK call sit inside this null check.
        if (mTraceClient !=null) {
            int tag = uzContext.optInt("tag");
            long serviceId = uzContext.optInt("serviceId");
            String fenceName = uzContext.optString("fenceName");
            // The monitored person is read from the key monitoredCenter here, while the polygon,
            // alarm and delete entry points read monitoredPerson.
            String monitoredPerson = uzContext.optString("monitoredCenter");
            // Defaults to "client"; exactly "client" selects a local circle fence and any other
            // value a server circle fence.
            String type = uzContext.optString("type", "client");
            LatLng latLng = new LatLng();
            latLng.latitude = uzContext.optDouble("centerLatitude");
            latLng.longitude = uzContext.optDouble("centerLongitude");
            double radius = uzContext.optDouble("radius");
            int denoise = uzContext.optInt("denoise");
            String coordTypeStr = uzContext.optString("coordType");
            // bd09ll is the fallback: the switch only replaces it for the exact strings bd09ll,
            // gcj02 or wgs84, so "WGS84" or an empty string stays bd09ll.
            CoordType coordType = CoordType.bd09ll;

            switch (coordTypeStr) {
                case "bd09ll" :
                    coordType = CoordType.bd09ll;
                    break;
                case "gcj02" :
                    coordType = CoordType.gcj02;
                    break;
                case "wgs84" :
                    coordType = CoordType.wgs84;
                    break;
            }
            CreateFenceRequest request;
            // Both builders take the same arguments in the same order; only the local or server
            // choice differs.
            if ("client".equals(type)) {
                request = CreateFenceRequest.buildLocalCircleRequest(tag, serviceId, fenceName, monitoredPerson,
                        latLng, radius, denoise, coordType);
            } else {
                request = CreateFenceRequest.buildServerCircleRequest(tag, serviceId, fenceName, monitoredPerson, latLng,
                        radius, denoise, coordType);
            }


            // Only onCreateFenceCallback forwards anything; its response goes to
            // callbackForCreateFence on this call's context.
            OnFenceListener onFenceListener = new OnFenceListener() {
                public void onCreateFenceCallback(CreateFenceResponse response) {
                    callbackForCreateFence(uzContext, response);
                }

                @Override
                public void onUpdateFenceCallback(UpdateFenceResponse response) {

                }

                @Override
                public void onFenceListCallback(FenceListResponse response) {

                }

                @Override
                public void onDeleteFenceCallback(DeleteFenceResponse response) {

                }

                @Override
                public void onAddMonitoredPersonCallback(AddMonitoredPersonResponse response) {

                }

                @Override
                public void onDeleteMonitoredPersonCallback(DeleteMonitoredPersonResponse response) {

                }

                @Override
                public void onListMonitoredPersonCallback(ListMonitoredPersonResponse response) {

                }

                @Override
                public void onMonitoredStatusCallback(MonitoredStatusResponse response) {

                }

                @Override
                public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse response) {

                }

                @Override
                public void onHistoryAlarmCallback(HistoryAlarmResponse response) {

                }
            };

            mTraceClient.createFence(request, onFenceListener);
        }
    }

    /**
     * 创建围栏回调
     * @param response
     */
    public void callbackForCreateFence(UZModuleContext moduleContext, CreateFenceResponse response) {
        // Copies the response's status, message, fence id and fence name, then turns the shape and
        // type enums into strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", response.status);
            jsonObject.put("message", response.message);
            jsonObject.put("fenceId", response.getFenceId());
            jsonObject.put("fenceName", response.getFenceName());
            // Any shape other than polygon is reported as "circle".
            if (FenceShape.polygon == response.getFenceShape()) {
                jsonObject.put("fenceShape", "polygon");
            } else {
                jsonObject.put("fenceShape", "circle");
            }

            // Any type other than local is reported as "server", so the reply uses "local" where
            // createCircleFence takes "client" as input.
            if (FenceType.local == response.getFenceType()) {
                jsonObject.put("fenceType", "local");
            } else {
                jsonObject.put("fenceType", "server");
            }

            moduleContext.success(jsonObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建多边形围栏函数
     * @param uzContext
     */
    public void jsmethod_createPolygonFence(final UZModuleContext uzContext) {
        // Unlike the circle variant, the request is built before the mTraceClient check, and a
        // missing client is answered with {status: false}.
        int tag = uzContext.optInt("tag");
        long serviceId = uzContext.optLong("serviceId");
        String fenceName = uzContext.optString("fenceName");
        String monitoredPerson = uzContext.optString("monitoredPerson");
        // Each vertex object gives one LatLng in array order; a missing coordinate becomes NaN
        // through org.json's optDouble. Example: three objects with latitude and longitude become
        // a three-point list.
        JSONArray vertexes = uzContext.optJSONArray("vertexes");
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < vertexes.length(); i++) {
            LatLng latLng = new LatLng();
            latLng.latitude = vertexes.optJSONObject(i).optDouble("latitude");
            latLng.longitude = vertexes.optJSONObject(i).optDouble("longitude");
            latLngList.add(latLng);
        }
        int denoise = uzContext.optInt("denoise");
        String coordTypeStr = uzContext.optString("coordType");
        CoordType coordType = CoordType.bd09ll;

        switch (coordTypeStr) {
            case "bd09ll" :
                coordType = CoordType.bd09ll;
                break;
            case "gcj02" :
                coordType = CoordType.gcj02;
                break;
            case "wgs84" :
                coordType = CoordType.wgs84;
                break;
        }

        // Always a server polygon fence; no type key is read and there is no local branch.
        CreateFenceRequest request = CreateFenceRequest.
                buildServerPolygonRequest(tag, serviceId, fenceName, monitoredPerson,
                        latLngList, denoise, coordType);

        // Same forwarding as the circle fence: only the create callback replies, through
        // callbackForCreateFence.
        OnFenceListener onFenceListener = new OnFenceListener() {
            public void onCreateFenceCallback(CreateFenceResponse response) {
                callbackForCreateFence(uzContext, response);
            }

            @Override
            public void onUpdateFenceCallback(UpdateFenceResponse response) {

            }

            @Override
            public void onFenceListCallback(FenceListResponse response) {

            }

            @Override
            public void onDeleteFenceCallback(DeleteFenceResponse response) {

            }

            @Override
            public void onAddMonitoredPersonCallback(AddMonitoredPersonResponse response) {

            }

            @Override
            public void onDeleteMonitoredPersonCallback(DeleteMonitoredPersonResponse response) {

            }

            @Override
            public void onListMonitoredPersonCallback(ListMonitoredPersonResponse response) {

            }

            @Override
            public void onMonitoredStatusCallback(MonitoredStatusResponse response) {

            }

            @Override
            public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse response) {

            }

            @Override
            public void onHistoryAlarmCallback(HistoryAlarmResponse response) {

            }
        };

        // Reply on this path comes from the create callback, or {status: false} right away if the
        // client is missing.
        if (mTraceClient != null) {
            mTraceClient.createFence(request, onFenceListener);
        } else {
            callbackWithStatus(uzContext, false);
        }
    }

    /**
     * 查询缓存轨迹
     * @param uzContext
     */
    public void jsmethod_queryCacheTrackRequest(final UZModuleContext uzContext) {
        // Request building and the SDK call all happen inside the null check.
        if (mTraceClient !=null) {
            String entityName = uzContext.optString("entityName");
            long serviceId = uzContext.optLong("serviceId");
            int tag = uzContext.optInt("tag");
            // Filled through setters; entity name, service id and tag are the only fields set.
            QueryCacheTrackRequest queryCacheTrackRequest = new QueryCacheTrackRequest();
            queryCacheTrackRequest.setEntityName(entityName);
            queryCacheTrackRequest.setServiceId(serviceId);
            queryCacheTrackRequest.setTag(tag);
            // Only onQueryCacheTrackCallback is overridden, and it hands the response to
            // callbackForQueryCache.
            OnTrackListener onTrackListener = new OnTrackListener() {
                public void onQueryCacheTrackCallback(QueryCacheTrackResponse response) {
                    callbackForQueryCache(uzContext, response);
                }
            };

            mTraceClient.queryCacheTrack(queryCacheTrackRequest, onTrackListener);
        }

    }

    /**
     * 查询缓存轨迹回调
     * @param response
     */
    public void callbackForQueryCache(UZModuleContext moduleContext, QueryCacheTrackResponse response) {
        // Each cached entity contributes startTime, endTime, entityName and total to one object in
        // the result array.
        List<CacheTrackInfo> result = response.getResult();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < result.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("startTime", result.get(i).getStartTime());
                jsonObject.put("endTime", result.get(i).getEndTime());
                jsonObject.put("entityName", result.get(i).getEntityName());
                jsonObject.put("total", result.get(i).getTotal());
                jsonArray.put(jsonObject);
            }
            // Wraps the array as {result: [...]}, the same outer key used by
            // callbackForHistoryTrack.
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("result", jsonArray);
            moduleContext.success(jsonObject1, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除缓存轨迹
     * @param uzContext
     */
    public void jsmethod_clearCacheTrackRequest(final UZModuleContext uzContext) {
        if (mTraceClient != null) {
            // Entity names are copied in order into a list; optString converts each element to
            // text.
            JSONArray entityNames = uzContext.optJSONArray("entityNames");
            long serviceId = uzContext.optLong("serviceId");
            int tag = uzContext.optInt("tag");
            List<String> entityNameList = new ArrayList<>();
            for (int i = 0; i < entityNames.length(); i++) {
                entityNameList.add(entityNames.optString(i));
            }
            // Filled through setters with the list of names, the service id and the tag.
            ClearCacheTrackRequest request = new ClearCacheTrackRequest();
            request.setEntityNames(entityNameList);
            request.setServiceId(serviceId);
            request.setTag(tag);
            OnTrackListener onTrackListener = new OnTrackListener() {
                public void onQueryCacheTrackCallback(QueryCacheTrackResponse response) {

                }
            };
            mTraceClient.clearCacheTrack(request, onTrackListener);
        }

    }

    /**
     * 查询里程
     * @param uzContext
     */
    public void jsmethod_queryDistance(final UZModuleContext uzContext) {
        int tag = uzContext.optInt("tag");
        long serviceId = uzContext.optLong("serviceId");
        String entityName = uzContext.optString("entityName");
        // tag, service id and entity name go into the constructor; the time range and processing
        // are set afterwards.
        DistanceRequest distanceRequest = new DistanceRequest(tag, serviceId, entityName);
        long startTime = uzContext.optLong("startTime");
        long endTime  = uzContext.optLong("endTime");
        String transportMode = uzContext.optString("transportMode");
        distanceRequest.setStartTime(startTime);
        distanceRequest.setEndTime(endTime);
        // Distance is always computed on processed points with denoising and road binding on;
        // needVacuate and radiusThreshold are never set here.
        distanceRequest.setProcessed(true);
        ProcessOption processOption = new ProcessOption();
        processOption.setNeedDenoise(true); // 去噪
        processOption.setNeedMapMatch(true); // 绑路
        // One transportMode string sets both the process option and the supplement mode, so they
        // always match; anything other than "driving" or "riding", including absence, gives
        // walking for both.
        if ("driving".equals(transportMode)) {
            processOption.setTransportMode(TransportMode.driving);
            distanceRequest.setSupplementMode(SupplementMode.driving);
        } else if ("riding".equals(transportMode)) {
            processOption.setTransportMode(TransportMode.riding);
            distanceRequest.setSupplementMode(SupplementMode.riding);
        } else {
            processOption.setTransportMode(TransportMode.walking);
            distanceRequest.setSupplementMode(SupplementMode.walking);
        }
        distanceRequest.setProcessOption(processOption);
        // Only onDistanceCallback is overridden; it hands the response to callbackForQueryDistance
        // on this call's context.
        OnTrackListener onTrackListener = new OnTrackListener() {
            public void onDistanceCallback(DistanceResponse response) {
                callbackForQueryDistance(uzContext, response);
            }
        };
        if (mTraceClient != null) {
            mTraceClient.queryDistance(distanceRequest, onTrackListener);
        } else {
            callbackWithStatus(uzContext, false);
        }

    }

    /**
     * 查询里程回调
     * @param response
     */
    public void callbackForQueryDistance(UZModuleContext moduleContext, DistanceResponse response) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The reply holds only the distance value, without the response's status or message.
            jsonObject.put("distance", response.getDistance());
            moduleContext.success(jsonObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 历史围栏记录查询
     * @param uzContext
     */
    public void jsmethod_queryFenceHistoryAlarmInfo(final UZModuleContext uzContext) {
        // Reads the alarm query arguments; coordType uses the same fallback rules as the fence
        // builders.
        int tag = uzContext.optInt("tag");
        long serviceId = uzContext.optLong("serviceId");
        long startTime = uzContext.optLong("startTime");
        long endTime = uzContext.optLong("endTime");
        String monitoredPerson = uzContext.optString("monitoredPerson");
        String coordTypeStr = uzContext.optString("coordType");
        // Stays bd09ll unless coordType is exactly bd09ll, gcj02 or wgs84.
        CoordType coordType = CoordType.bd09ll;
        switch (coordTypeStr) {
            case "bd09ll" :
                coordType = CoordType.bd09ll;
                break;
            case "gcj02" :
                coordType = CoordType.gcj02;
                break;
            case "wgs84" :
                coordType = CoordType.wgs84;
                break;
        }
        // Fence ids are read with optLong, so a non-numeric element becomes 0.
        JSONArray fenceIds = uzContext.optJSONArray("fenceIds");
        List<Long> fenceIdList = new ArrayList<>();
        for (int i = 0; i < fenceIds.length(); i++) {
            fenceIdList.add(fenceIds.optLong(i));
        }
        // Always a server alarm query over the given time range, person and fence ids.
        HistoryAlarmRequest request  =
                HistoryAlarmRequest.buildServerRequest(tag, serviceId, startTime, endTime,
                        monitoredPerson, fenceIdList, coordType);

        // Only onHistoryAlarmCallback forwards anything; its response goes to
        // callbackForHistoryAlarmInfo.
        OnFenceListener onFenceListener = new OnFenceListener() {
            public void onHistoryAlarmCallback(HistoryAlarmResponse response) {
                callbackForHistoryAlarmInfo(uzContext, response);
            }

            @Override
            public void onUpdateFenceCallback(UpdateFenceResponse response) {

            }

            @Override
            public void onFenceListCallback(FenceListResponse response) {

            }

            @Override
            public void onDeleteFenceCallback(DeleteFenceResponse response) {

            }

            @Override
            public void onAddMonitoredPersonCallback(AddMonitoredPersonResponse response) {

            }

            @Override
            public void onDeleteMonitoredPersonCallback(DeleteMonitoredPersonResponse response) {

            }

            @Override
            public void onListMonitoredPersonCallback(ListMonitoredPersonResponse response) {

            }

            @Override
            public void onMonitoredStatusCallback(MonitoredStatusResponse response) {

            }

            @Override
            public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse response) {

            }

            @Override
            public void onCreateFenceCallback(CreateFenceResponse response) {

            }
        };

        // A missing client is answered at once with {status: false}; otherwise the reply comes
        // from the alarm callback.
        if (mTraceClient != null) {
            mTraceClient.queryFenceHistoryAlarmInfo(request, onFenceListener);
        } else {
            callbackWithStatus(uzContext, false);
        }

    }

    /**
     * 历史围栏记录查询回调
     */
    public void callbackForHistoryAlarmInfo(UZModuleContext moduleContext, HistoryAlarmResponse response) {
        // Produces {status, message, result: [...]} with one entry per alarm, in response order.
        List<FenceAlarmInfo> fenceAlarmInfos = response.getFenceAlarmInfos();
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("status", response.status);
            jsonObject1.put("message", response.message);
            // The null test in the loop condition means a missing alarm list still produces
            // {status, message, result: []}.
            for (int i = 0; fenceAlarmInfos != null && i < fenceAlarmInfos.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fenceId", fenceAlarmInfos.get(i).getFenceId());
                jsonObject.put("fenceName", fenceAlarmInfos.get(i).getFenceName());
                jsonObject.put("monitoredPerson", fenceAlarmInfos.get(i).getMonitoredPerson());
                // Any action other than enter is reported as "exit".
                if (MonitoredAction.enter == fenceAlarmInfos.get(i).getMonitoredAction()) {
                    jsonObject.put("monitoredAction", "enter");
                } else {
                    jsonObject.put("monitoredAction", "exit");
                }
                jsonArray.put(jsonObject);
            }
            jsonObject1.put("result", jsonArray);
            moduleContext.success(jsonObject1, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 回调
     * @param moduleContext
     * @param eventType
     * @param message
     * @param code
     */
    public void callback(UZModuleContext moduleContext, String eventType, String message, int code) {
        // Shape of every trace and gather event: eventType names the event, message is the SDK
        // text and code the SDK status integer.
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            ret.put("message", message);
            ret.put("code", code);
            moduleContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除围栏
     * @param uzContext
     */
    public void jsmethod_deleteFence(final UZModuleContext uzContext) {
        if (mTraceClient != null) {
            // type has no default; only "local" builds a local delete request, and everything
            // else, including absence, builds a server one.
            String type = uzContext.optString("type");
            int tag = uzContext.optInt("tag");
            long serviceId = uzContext.optLong("serviceId");
            String monitoredPerson = uzContext.optString("monitoredPerson");
            List<Long> fenceIds = new ArrayList<>();
            JSONArray fenceIdsJson = uzContext.optJSONArray("fenceIds");
            // Fence ids are copied in order with optLong, so a non-numeric element becomes 0.
            for (int i = 0; i < fenceIdsJson.length(); i++) {
                fenceIds.add(fenceIdsJson.optLong(i));
            }
            DeleteFenceRequest request;
            if ("local".equals(type)) {
                request = DeleteFenceRequest.
                        buildLocalRequest(tag, serviceId, monitoredPerson, fenceIds);
            } else {
                request = DeleteFenceRequest.buildServerRequest(tag, serviceId, monitoredPerson, fenceIds);
            }

            // The delete result is answered inline with only the response's status and message,
            // not through a callbackFor helper.
            OnFenceListener onFenceListener = new OnFenceListener() {
                public void onDeleteFenceCallback(DeleteFenceResponse response) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("status", response.status);
                        jsonObject.put("message", response.message);
                        uzContext.success(jsonObject, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUpdateFenceCallback(UpdateFenceResponse response) {

                }

                @Override
                public void onFenceListCallback(FenceListResponse response) {

                }

                @Override
                public void onAddMonitoredPersonCallback(AddMonitoredPersonResponse response) {

                }

                @Override
                public void onDeleteMonitoredPersonCallback(DeleteMonitoredPersonResponse response) {

                }

                @Override
                public void onListMonitoredPersonCallback(ListMonitoredPersonResponse response) {

                }

                @Override
                public void onMonitoredStatusCallback(MonitoredStatusResponse response) {

                }

                @Override
                public void onMonitoredStatusByLocationCallback(MonitoredStatusByLocationResponse response) {

                }

                @Override
                public void onHistoryAlarmCallback(HistoryAlarmResponse response) {

                }

                @Override
                public void onCreateFenceCallback(CreateFenceResponse response) {

                }
            };

            // Reply arrives asynchronously through onDeleteFenceCallback on this call's context.
            mTraceClient.deleteFence(request, onFenceListener);
        }

    }

}
