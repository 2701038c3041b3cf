/*
 * Checks that a capacity listed as a key in the secure-setting JSON table comes back as that key's
 * value from a freshly started engine.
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
public class ConversionTest {

    @Test
    public void capacityInTheTableIsConverted() {
        putConfig("{\"50\":\"45\",\"80\":\"70\"}");
        setCapacity(50);

        // Capacity 50 matches the "50" entry, so 45 is expected instead of the raw 50.
        assertEquals(45, startEngine().getBattery());
    }
}
