/*
 * Drives the BaiduTrace module through Engine.call with JSON parameter strings and checks the JSON
 * replies that build up in engine.replies. Each test first runs gather() to initialise, start the
 * service and start gathering. It then feeds GPS fixes through Device.fix and queries tracks,
 * distances, fences, alarms or the offline cache. Order matters: startGather is refused before
 * startTrace, and fixes after stopGather stay out of the track. All times are seconds inside the
 * 1000 to 2000 window that RANGE and the alarm queries ask for.
 */
package com.dorrobex.btrace;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvetor.camera.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import example.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaiduTraceTest {

    /** Fixes walking east along 39.9 N, into and out of 100 m around CENTER. */
    private static final double[] WALK = {116.4030, 116.4005, 116.3995, 116.3970};
    /**
     * Spliced into fence parameters. The walk's middle two fixes lie about 43 m from this centre,
     * inside a 100 m radius, and the outer two lie about 256 m away, outside it.
     */
    private static final String CENTER = "\"centerLatitude\":39.9,\"centerLongitude\":116.4";
    /**
     * The window covers every fix the tests send, including the fix at 1500 that arrives after
     * stopGather and is still left out.
     */
    private static final String RANGE = "\"entityName\":\"car-1\",\"startTime\":1000,\"endTime\":2000";

    private Engine engine;

    @Before
    public void engine() throws Exception {
        engine = new Engine();
    }

    /** The replies the call brought, in order. */
    private List<JSONObject> send(String method, String params) throws Exception {
        // The size taken before the call lets the returned view hold only this call's replies,
        // since engine.replies keeps growing from call to call.
        int before = engine.replies.size();
        engine.call("BaiduTrace", method, params);
        return engine.replies.subList(before, engine.replies.size());
    }

    /**
     * Some methods answer more than once, such as startTrace with its event first, so the last
     * reply is the one that carries the result.
     */
    private JSONObject reply(String method, String params) throws Exception {
        List<JSONObject> replies = send(method, params);
        return replies.get(replies.size() - 1);
    }

    /**
     * Each step depends on the one before it: initTrace names service 2001 and the entity car-1
     * that every query uses, setInterval is refused before initTrace, and startGather needs the
     * started service.
     */
    private void gather() throws Exception {
        assertTrue(reply("initTrace", "{\"serviceId\":2001,\"entityName\":\"car-1\"}").getBoolean("status"));
        assertTrue(reply("setInterval", "{\"gatherInterval\":5,\"packInterval\":10}").getBoolean("status"));
        List<JSONObject> started = send("startTrace", "{}");
        assertEquals("{\"eventType\":\"serviceStart\",\"message\":\"轨迹服务已开启\",\"code\":0}", started.get(0).toString());
        assertTrue(started.get(1).getBoolean("status"));
        assertEquals("gatherStart", send("startGather", "{}").get(0).getString("eventType"));
    }

    /**
     * Fix i lies at WALK[i] with time from + 10·i and 5 m accuracy, so walk(1000) gives the times
     * 1000, 1010, 1020 and 1030.
     */
    private static void walk(long from) {
        for (int i = 0; i < WALK.length; i++) {
            Device.fix(39.9, WALK[i], from + 10 * i, 5);
        }
    }

    /**
     * Passing null makes the shadowed ConnectivityManager report no active network, which takes
     * the app offline for the cache test.
     */
    private static void network(NetworkInfo active) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(active);
    }

    @Test
    public void gatheredFixesMakeTheTrackAndItsDistance() throws Exception {
        gather();
        walk(1000);
        // Page 1 of size 10 holds all four fixes in time order, so index 1 is the second fix:
        // longitude 116.4005 at 1010.
        JSONArray track = reply("queryHistoryTrack", "{" + RANGE + ",\"pageSize\":10,\"pageIndex\":1}").getJSONArray("result");
        assertEquals(4, track.length());
        assertEquals(116.4005, track.getJSONObject(1).getDouble("longitude"), 1e-9);
        assertEquals(1010, track.getJSONObject(1).getLong("locTime"));
        // Worked example: the walk spans 0.006 degrees of longitude at 111195 m per degree, shrunk
        // by cos 39.9° ≈ 0.767, which is about 512 m. The check allows 1 %, about 5 m.
        double legs = 0.006 * 111195 * Math.cos(Math.toRadians(39.9));
        assertEquals(legs, reply("queryDistance", "{" + RANGE + "}").getDouble("distance"), legs / 100);

        // Pages are 1-based: with size 3, page 2 starts at the fourth fix, so it holds only the
        // one at 1030.
        JSONArray page = reply("queryHistoryTrack", "{" + RANGE + ",\"pageSize\":3,\"pageIndex\":2}").getJSONArray("result");
        assertEquals(1, page.length());
        assertEquals(1030, page.getJSONObject(0).getLong("locTime"));

        assertEquals("gatherStop", send("stopGather", "{}").get(0).getString("eventType"));
        // This fix falls inside RANGE but comes after stopGather, so the track still holds only
        // the four walked fixes.
        Device.fix(39.9, 116.5, 1500, 5);
        assertEquals("serviceStop", send("stopTrace", "{}").get(0).getString("eventType"));
        assertEquals(4, reply("queryHistoryTrack", "{" + RANGE + "}").getJSONArray("result").length());
    }

    @Test
    public void denoisingLeavesOutInaccurateFixes() throws Exception {
        gather();
        // The accuracies are 5, 80 and 5 against a radiusThreshold of 50, so only the middle fix
        // is dropped.
        Device.fix(39.9, 116.40, 1000, 5);
        Device.fix(39.9, 116.41, 1010, 80);
        Device.fix(39.9, 116.42, 1020, 5);
        JSONArray track = reply("queryHistoryTrack", "{" + RANGE
                + ",\"processOption\":{\"needDenoise\":true,\"radiusThreshold\":50}}").getJSONArray("result");
        assertEquals(2, track.length());
        assertEquals(1020, track.getJSONObject(1).getLong("locTime"));
    }

    @Test
    public void circleFenceAlarmsAndDeletion() throws Exception {
        gather();
        walk(1000);
        // The fence is created as type server, and the deleteFence calls below show that a delete
        // must name the same type.
        JSONObject fence = reply("createCircleFence", "{\"type\":\"server\",\"fenceName\":\"yard\",\"monitoredCenter\":\"car-1\","
                + CENTER + ",\"radius\":100,\"coordType\":\"bd09ll\"}");
        assertEquals(0, fence.getInt("status"));
        assertEquals("circle", fence.getString("fenceShape"));
        assertEquals("server", fence.getString("fenceType"));
        long id = fence.getLong("fenceId");

        // The walk crosses the circle twice. It goes from about 256 m out to 43 m in between 1000
        // and 1010, and back out between 1020 and 1030, which gives enter and then exit in time
        // order.
        JSONObject alarms = reply("queryFenceHistoryAlarmInfo", "{\"startTime\":1000,\"endTime\":2000,"
                + "\"monitoredPerson\":\"car-1\",\"fenceIds\":[" + id + "]}");
        JSONArray crossings = alarms.getJSONArray("result");
        assertEquals(2, crossings.length());
        assertEquals("enter", crossings.getJSONObject(0).getString("monitoredAction"));
        assertEquals("exit", crossings.getJSONObject(1).getString("monitoredAction"));
        assertEquals("yard", crossings.getJSONObject(1).getString("fenceName"));

        String delete = "{\"type\":\"server\",\"monitoredPerson\":\"car-1\",\"fenceIds\":[" + id + "]}";
        // A local delete of a server fence fails, the first server delete succeeds, and the
        // repeated server delete fails once the fence is gone.
        assertNotEquals(0, reply("deleteFence", "{\"type\":\"local\",\"monitoredPerson\":\"car-1\",\"fenceIds\":[" + id + "]}")
                .getInt("status"));
        assertEquals(0, reply("deleteFence", delete).getInt("status"));
        assertNotEquals(0, reply("deleteFence", delete).getInt("status"));
    }

    @Test
    public void polygonFencesAlarmByContainment() throws Exception {
        gather();
        walk(1000);
        // The rectangle spans 39.899 to 39.901 N and 116.398 to 116.402 E. The fixes at 116.4005
        // and 116.3995 are inside it and those at 116.4030 and 116.3970 are outside, so it gives
        // the same enter and exit as the circle.
        JSONObject fence = reply("createPolygonFence", "{\"fenceName\":\"block\",\"monitoredPerson\":\"car-1\",\"vertexes\":["
                + "{\"latitude\":39.899,\"longitude\":116.398},{\"latitude\":39.901,\"longitude\":116.398},"
                + "{\"latitude\":39.901,\"longitude\":116.402},{\"latitude\":39.899,\"longitude\":116.402}]}");
        assertEquals("polygon", fence.getString("fenceShape"));
        JSONArray crossings = reply("queryFenceHistoryAlarmInfo", "{\"startTime\":1000,\"endTime\":2000,"
                + "\"monitoredPerson\":\"car-1\",\"fenceIds\":[" + fence.getLong("fenceId") + "]}").getJSONArray("result");
        assertEquals(2, crossings.length());
        assertEquals("enter", crossings.getJSONObject(0).getString("monitoredAction"));
    }

    @Test
    public void fixesWithoutNetworkWaitInTheCache() throws Exception {
        gather();
        // The active network is saved before going offline so that it can be put back later.
        NetworkInfo online = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network(null);
        // While offline, fixes go to the cache instead of the history: the cache reports their
        // count and their first and last time, and the history query finds nothing.
        Device.fix(39.9, 116.40, 1000, 5);
        Device.fix(39.9, 116.41, 1010, 5);
        JSONObject cached = reply("queryCacheTrackRequest", "{\"entityName\":\"car-1\"}").getJSONArray("result").getJSONObject(0);
        assertEquals(2, cached.getInt("total"));
        assertEquals(1000, cached.getLong("startTime"));
        assertEquals(1010, cached.getLong("endTime"));
        assertEquals(0, reply("queryHistoryTrack", "{" + RANGE + "}").getJSONArray("result").length());

        // Clearing drops the cached fixes for good. The two fixes that reach the history at the
        // end are therefore the ones sent after the clear: 1020 while still offline and 1030 once
        // online.
        send("clearCacheTrackRequest", "{\"entityNames\":[\"car-1\"]}");
        assertEquals(0, reply("queryCacheTrackRequest", "{\"entityName\":\"car-1\"}").getJSONArray("result").length());

        Device.fix(39.9, 116.42, 1020, 5);
        network(online);
        Device.fix(39.9, 116.43, 1030, 5);
        assertEquals(2, reply("queryHistoryTrack", "{" + RANGE + "}").getJSONArray("result").length());
    }

    @Test
    public void theServiceMustRunBeforeItGathers() throws Exception {
        // Before initTrace, both startTrace and setInterval answer with status false.
        assertEquals(false, reply("startTrace", "{}").getBoolean("status"));
        assertEquals(false, reply("setInterval", "{}").getBoolean("status"));
        reply("initTrace", "{\"serviceId\":2001,\"entityName\":\"car-1\"}");
        // Without startTrace, startGather still emits a gatherStart event, but with a nonzero
        // code, so a caller must check code as well as eventType.
        JSONObject refused = send("startGather", "{}").get(0);
        assertEquals("gatherStart", refused.getString("eventType"));
        assertNotEquals(0, refused.getInt("code"));
    }
}
