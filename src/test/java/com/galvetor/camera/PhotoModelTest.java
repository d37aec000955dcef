/*
 * Drives PhotoModel through example.Engine, which takes a module name, a method and JSON
 * parameters and collects the replies in engine.replies. The tests read stored cases by case
 * number and clear them, open the StartBi page, and check that setRt sends the page URL of the
 * last initCamera.
 */
package com.galvetor.camera;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import example.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoModelTest {

    private Engine engine;

    @Before
    public void engine() throws Exception {
        engine = new Engine();
    }

    /**
     * Returns the first reply this call added, found through the list size taken before it, or
     * null when the method answered nothing.
     */
    private JSONObject call(String method, String params) throws Exception {
        int before = engine.replies.size();
        engine.call("PhotoModel", method, params);
        return engine.replies.size() > before ? engine.replies.get(before) : null;
    }

    @Test
    public void storedCasesAreReadAndCleared() throws Exception {
        // A case with nothing stored comes back with an empty result. The whole reply is compared
        // as text, so key order counts.
        assertEquals("{\"caseNo\":\"X\",\"result\":\"\",\"msg\":\"未查询到主索引数据信息！\"}",
                call("getDate", "{\"caseNo\":\"X\"}").toString());
        SPUtil stored = new SPUtil(engine.module("PhotoModel").context());
        stored.putString("X", "[{\"img\":\"\\/sd\\/1.jpg\"}]");
        stored.putString("Y", "[]");
        JSONObject found = call("getDate", "{\"caseNo\":\"X\"}");
        assertEquals("[{\"img\":\"/sd/1.jpg\"}]", found.getString("result"));
        assertEquals("数据返回成功！", found.getString("msg"));

        assertEquals("数据清除成功！", call("dateClear", "{\"caseNo\":\"X\"}").getString("msg"));
        // Clearing the same case a second time finds nothing left, and after dateClearAll case Y's
        // stored "[]" reads back as an empty result.
        assertEquals("未找到数据！", call("dateClear", "{\"caseNo\":\"X\"}").getString("msg"));
        assertEquals("数据清除成功！", call("dateClearAll", "{}").getString("msg"));
        assertEquals("", call("getDate", "{\"caseNo\":\"Y\"}").getString("result"));
    }

    @Test
    public void startBiShowsThePage() throws Exception {
        call("startBi", "{\"url\":\"https://example.com/standard\"}");
        StartBiActivity page = engine.screen(StartBiActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/standard", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void setRtSendsThePageUrlToTheLastInitCamera() throws Exception {
        engine.module("PhotoModel");
        PhotoModel.getInstance().setRt();
        // Before any initCamera, setRt sends nothing. initCamera itself replies with nothing, and
        // only the next setRt carries its pageUrl.
        assertEquals(0, engine.replies.size());
        assertNull(call("initCamera", "{\"routeType\":5,\"pageUrl\":\"https://example.com/p\"}"));
        PhotoModel.getInstance().setRt();
        assertEquals("https://example.com/p", engine.replies.get(0).getString("url"));
    }
}
