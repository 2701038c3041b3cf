/*
 * Checks that rewriting the table after the engine has started changes the next getBattery result
 * without a restart.
 */
package com.taldavio.battery.batteryconversionlib;

import static com.taldavio.battery.batteryconversionlib.TestDevice.putConfig;
import static com.taldavio.battery.batteryconversionlib.TestDevice.setCapacity;
import static com.taldavio.battery.batteryconversionlib.TestDevice.startEngine;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdateTest {

    @Test
    public void changedSettingIsUsedByTheNextRead() {
        putConfig("{\"50\":\"45\"}");
        setCapacity(50);
        BatteryConversionEngine engine = startEngine();

        // Only the mapping for 50 changes, from 45 to 30, so reading 30 shows that the new setting
        // was taken up.
        putConfig("{\"50\":\"30\"}");

        assertEquals(30, engine.getBattery());
    }
}
