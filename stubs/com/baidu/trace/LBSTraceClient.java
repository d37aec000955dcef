// Stand-in for Baidu's trace SDK (not served; its service works in memory on this device): the
// client that runs the trace service for one entity, gathers the device's location fixes as its
// track (held on the device while there is no network), answers track queries and keeps
// geofences with their crossings.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.trace.api.fence.CreateFenceRequest;
import com.baidu.trace.api.fence.CreateFenceResponse;
import com.baidu.trace.api.fence.DeleteFenceRequest;
import com.baidu.trace.api.fence.DeleteFenceResponse;
import com.baidu.trace.api.fence.FenceAlarmInfo;
import com.baidu.trace.api.fence.FenceShape;
import com.baidu.trace.api.fence.HistoryAlarmRequest;
import com.baidu.trace.api.fence.HistoryAlarmResponse;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.api.fence.OnFenceListener;
import com.baidu.trace.api.track.CacheTrackInfo;
import com.baidu.trace.api.track.ClearCacheTrackRequest;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.QueryCacheTrackRequest;
import com.baidu.trace.api.track.QueryCacheTrackResponse;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.ProcessOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient implements LocationListener {

    private static final double EARTH_RADIUS = 6371000;

    private final Context context;
    private final Map<String, List<TrackPoint>> tracks = new HashMap<>();
    private final Map<String, List<TrackPoint>> cache = new LinkedHashMap<>();
    private final Map<Long, CreateFenceRequest> fences = new HashMap<>();
    private long lastFenceId;
    private int gatherInterval = 5;
    private Trace trace;
    private boolean gathering;

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    /**
     * packInterval is ignored here, while Baidu's client uses it to pack gathered points for
     * upload. Only the gather interval takes effect, and at once if gathering.
     */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        if (gathering) {
            requestFixes();
        }
    }

    public void startTrace(Trace trace, OnTraceListener listener) {
        this.trace = trace;
        listener.onStartTraceCallback(0, "轨迹服务已开启");
    }

    public void stopTrace(Trace trace, OnTraceListener listener) {
        if (gathering) {
            stopGather(listener);
        }
        this.trace = null;
        listener.onStopTraceCallback(0, "轨迹服务已停止");
    }

    public void startGather(OnTraceListener listener) {
        if (trace == null) {
            listener.onStartGatherCallback(1, "轨迹服务未开启，不能采集");
            return;
        }
        gathering = true;
        requestFixes();
        listener.onStartGatherCallback(0, "采集已开启");
    }

    public void stopGather(OnTraceListener listener) {
        gathering = false;
        locationManager().removeUpdates(this);
        listener.onStopGatherCallback(0, "采集已停止");
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void requestFixes() {
        locationManager().removeUpdates(this);
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, gatherInterval * 1000L, 0, this,
                Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(Location fix) {
        if (!gathering || trace == null) {
            return;
        }
        LatLng position = new LatLng();
        position.latitude = fix.getLatitude();
        position.longitude = fix.getLongitude();
        TrackPoint point = new TrackPoint(position, fix.getTime() / 1000, fix.getSpeed(), fix.getBearing(),
                fix.getAltitude(), fix.getAccuracy());
        handOnCache();
        Map<String, List<TrackPoint>> store = online() ? tracks : cache;
        pointsOf(store, trace.entityName).add(point);
    }

    private boolean online() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** With the network up, the points held on the device go to the service. */
    private void handOnCache() {
        if (online()) {
            for (Map.Entry<String, List<TrackPoint>> held : cache.entrySet()) {
                pointsOf(tracks, held.getKey()).addAll(held.getValue());
            }
            cache.clear();
        }
    }

    private static List<TrackPoint> pointsOf(Map<String, List<TrackPoint>> store, String entityName) {
        List<TrackPoint> points = store.get(entityName);
        if (points == null) {
            points = new ArrayList<>();
            store.put(entityName, points);
        }
        return points;
    }

    /** The service's points of the entity from startTime to endTime, less the noisy ones when asked. */
    private List<TrackPoint> pointsBetween(String entityName, long startTime, long endTime, boolean processed, ProcessOption option) {
        handOnCache();
        List<TrackPoint> found = new ArrayList<>();
        for (TrackPoint point : pointsOf(tracks, entityName)) {
            boolean noisy = processed && option != null && option.needDenoise && option.radiusThreshold > 0
                    && point.getRadius() > option.radiusThreshold;
            if (point.getLocTime() >= startTime && point.getLocTime() <= endTime && !noisy) {
                found.add(point);
            }
        }
        return found;
    }

    public void queryHistoryTrack(HistoryTrackRequest request, OnTrackListener listener) {
        List<TrackPoint> points = pointsBetween(request.entityName, request.startTime, request.endTime,
                request.processed, request.processOption);
        if (request.pageSize > 0) {
            int from = Math.min(points.size(), (Math.max(request.pageIndex, 1) - 1) * request.pageSize);
            points = points.subList(from, Math.min(points.size(), from + request.pageSize));
        }
        listener.onHistoryTrackCallback(new HistoryTrackResponse(new ArrayList<>(points)));
    }

    public void queryDistance(DistanceRequest request, OnTrackListener listener) {
        List<TrackPoint> points = pointsBetween(request.entityName, request.startTime, request.endTime,
                request.processed, request.processOption);
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            distance += metres(points.get(i - 1).getLocation(), points.get(i).getLocation());
        }
        listener.onDistanceCallback(new DistanceResponse(distance));
    }

    /** Great-circle distance. */
    private static double metres(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from.latitude))
                * Math.cos(Math.toRadians(to.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    public void queryCacheTrack(QueryCacheTrackRequest request, OnTrackListener listener) {
        handOnCache();
        List<CacheTrackInfo> result = new ArrayList<>();
        List<TrackPoint> held = cache.get(request.entityName);
        if (held != null && !held.isEmpty()) {
            result.add(new CacheTrackInfo(request.entityName, held.get(0).getLocTime(),
                    held.get(held.size() - 1).getLocTime(), held.size()));
        }
        listener.onQueryCacheTrackCallback(new QueryCacheTrackResponse(result));
    }

    /**
     * The listener is never called here, unlike Baidu's client, which answers through
     * onClearCacheTrackCallback.
     */
    public void clearCacheTrack(ClearCacheTrackRequest request, OnTrackListener listener) {
        for (String entityName : request.entityNames) {
            cache.remove(entityName);
        }
    }

    /**
     * Every fence is accepted with the next id from a counter starting at 1, and local and server
     * fences are kept alike. Baidu's service checks the request and assigns ids itself, and local
     * fences there are watched on the device.
     */
    public void createFence(CreateFenceRequest request, OnFenceListener listener) {
        long fenceId = ++lastFenceId;
        fences.put(fenceId, request);
        listener.onCreateFenceCallback(new CreateFenceResponse(0, "成功", fenceId, request.fenceName,
                request.fenceShape, request.fenceType));
    }

    public void deleteFence(DeleteFenceRequest request, OnFenceListener listener) {
        int deleted = 0;
        for (Long fenceId : request.fenceIds) {
            CreateFenceRequest fence = fences.get(fenceId);
            if (fence != null && fence.fenceType == request.fenceType && fence.monitoredPerson.equals(request.monitoredPerson)) {
                fences.remove(fenceId);
                deleted++;
            }
        }
        listener.onDeleteFenceCallback(deleted > 0 ? new DeleteFenceResponse(0, "成功")
                : new DeleteFenceResponse(1, "围栏不存在"));
    }

    /**
     * Crossings are worked out here from the stored track at query time, starting outside every
     * fence. Baidu's service instead returns the alarms it recorded.
     */
    public void queryFenceHistoryAlarmInfo(HistoryAlarmRequest request, OnFenceListener listener) {
        List<FenceAlarmInfo> alarms = new ArrayList<>();
        Map<Long, Boolean> inside = new HashMap<>();
        for (TrackPoint point : pointsBetween(request.monitoredPerson, request.startTime, request.endTime, false, null)) {
            for (Long fenceId : request.fenceIds) {
                CreateFenceRequest fence = fences.get(fenceId);
                if (fence == null || !fence.monitoredPerson.equals(request.monitoredPerson)) {
                    continue;
                }
                boolean now = contains(fence, point.getLocation());
                if (now != Boolean.TRUE.equals(inside.get(fenceId))) {
                    inside.put(fenceId, now);
                    alarms.add(new FenceAlarmInfo(fenceId, fence.fenceName, request.monitoredPerson,
                            now ? MonitoredAction.enter : MonitoredAction.exit));
                }
            }
        }
        listener.onHistoryAlarmCallback(new HistoryAlarmResponse(0, "成功", alarms));
    }

    /** Circle: within the radius of the centre; polygon: inside the vertexes' ring (ray casting). */
    private static boolean contains(CreateFenceRequest fence, LatLng position) {
        if (fence.fenceShape == FenceShape.circle) {
            return metres(fence.center, position) <= fence.radius;
        }
        // Every shape other than a circle, polylines and districts included, is tested here as a
        // polygon ring. Baidu's service treats each FenceShape according to its own kind.
        boolean in = false;
        List<LatLng> ring = fence.vertexes;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            LatLng a = ring.get(i);
            LatLng b = ring.get(j);
            if ((a.latitude > position.latitude) != (b.latitude > position.latitude)
                    && position.longitude < (b.longitude - a.longitude) * (position.latitude - a.latitude)
                    / (b.latitude - a.latitude) + a.longitude) {
                in = !in;
            }
        }
        return in;
    }
}
