/*
 * Checks that two successive location fixes, with addresses from the Device.GeocoderWithAddress
 * shadow, leave the static Applications fields holding the later fix: 30.5, 120.6 and
 * Device.ADDRESS.
 */
package com.galvetor.camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.GeocoderWithAddress.class)
public class LocationTest {

    @Test
    public void fixesKeepTheGlobalLocationCurrent() throws Exception {
        Device.freshApp();
        Device.fix(30.1, 120.2, 1000, 5);
        Device.fix(30.5, 120.6, 1060, 5);
        assertEquals(30.5, Applications.lat, 0);
        assertEquals(120.6, Applications.lon, 0);
        assertEquals(Device.ADDRESS, Applications.address);
    }
}
