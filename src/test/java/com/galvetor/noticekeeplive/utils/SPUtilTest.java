/*
 * Tests the SPUtil singleton: typed saveParam and getParam round trips, a serialisable object
 * stored and removed, refusal of a value that cannot be serialised, and the defaults and keys of
 * its named settings.
 */
package com.galvetor.noticekeeplive.utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {

    private SPUtil prefs;

    @Before
    public void freshApp() {
        // The static instance outlives a test, so it is cleared here to make getInstance bind to
        // this test's application.
        SPUtil.preferencesUtil = null;
        prefs = SPUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void paramsKeepTheirTypeAndObjectsRoundTrip() {
        assertSame(prefs, SPUtil.getInstance(RuntimeEnvironment.getApplication()));
        prefs.saveParam("s", "text");
        prefs.saveParam("i", 7);
        prefs.saveParam("b", true);
        prefs.saveParam("f", 1.5f);
        prefs.saveParam("l", 9L);
        assertEquals("text", prefs.getParam("s", ""));
        // getParam returns the stored value in the boxed type of the default, and a missing key
        // returns the default itself, 3.
        assertEquals(7, prefs.getParam("i", 0));
        assertEquals(true, prefs.getParam("b", false));
        assertEquals(1.5f, prefs.getParam("f", 0f));
        assertEquals(9L, prefs.getParam("l", 0L));
        assertEquals(3, prefs.getParam("missing", 3));

        ArrayList<String> object = new ArrayList<>(Arrays.asList("a", "b"));
        prefs.saveParam("o", object);
        assertEquals(object, prefs.getParam("o", null));
        // Both read paths give back a list equal to the one saved, and after remove getObject has
        // nothing to return.
        assertEquals(object, prefs.getObject("o"));
        prefs.remove("o");
        assertNull(prefs.getObject("o"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aValueThatCannotBeSerializedIsRefused() {
        // A plain Object is not Serializable, so saveParam throws IllegalArgumentException instead
        // of storing it.
        prefs.saveParam("thread", new Object());
    }

    @Test
    public void namedSettingsHaveTheirDefaultsAndKeys() {
        // The defaults before any set are: current run on, both intervals 10, time 5, first run
        // true and login false.
        assertTrue(prefs.getCurrentRun());
        assertEquals(10, prefs.getLocationInterfilter("u"));
        assertEquals(10, prefs.getUpInterfilter("u"));
        assertEquals(5, prefs.getTime("u"));
        assertTrue(prefs.isFirst());
        assertFalse(prefs.isLogin());

        prefs.setCurrentRun(false);
        prefs.setCloseAllRun(true);
        prefs.setAccoutCurrent("acc", true);
        prefs.setLocationInterfilter("u", 30);
        prefs.setUpInterfilter("u", 60);
        // Settings that take a key are stored per key: time is set and read under "t", apart from
        // the "u" default checked earlier.
        prefs.setTime("t", 15);
        prefs.setInfo("u", "info");
        prefs.setJD("u", "jd");
        prefs.setUrl("id", "https://example.com");
        prefs.setUrlSchema("scheme://");
        prefs.setUserId("me");
        prefs.setNotifyId("n");
        prefs.setSercetKey("key");
        prefs.setNet(true);
        prefs.setFirst(false);
        prefs.setLogin(true);

        assertFalse(prefs.getCurrentRun());
        assertTrue(prefs.getCloseAllRun());
        assertTrue(prefs.getAccoutCurrent("acc"));
        assertEquals(30, prefs.getLocationInterfilter("u"));
        assertEquals(60, prefs.getUpInterfilter("u"));
        assertEquals(15, prefs.getTime("t"));
        assertEquals("info", prefs.getInfo("u"));
        assertEquals("jd", prefs.getJD("u"));
        assertEquals("https://example.com", prefs.getUrl("id"));
        assertEquals("scheme://", prefs.getUrlSchema());
        assertEquals("me", prefs.getUserId());
        // After setNotifyId stores an id, getNotifyId for the same id reports true.
        assertTrue(prefs.getNotifyId("n"));
        assertEquals("key", prefs.getSercetKey());
        assertTrue(prefs.getNet());
        assertFalse(prefs.isFirst());
        assertTrue(prefs.isLogin());
    }
}
