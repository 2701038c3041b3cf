/*
 * Uses one engine for the cases where the conversion table cannot apply and the raw capacity is
 * expected back. It then reads a valid entry to show that the same engine picks it up.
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
public class FallbackTest {

    @Test
    public void rawCapacityWhenTheTableCannotConvertIt() {
        setCapacity(50);
        BatteryConversionEngine engine = startEngine();
        assertEquals("no setting", 50, engine.getBattery());

        // Key "50" holds the JSON number 45, which Gson gives as a double rather than a string, so
        // the raw 50 is still expected.
        putConfig("{\"50\":45,\"60\":\"55\"}");
        assertEquals("number in place of a string", 50, engine.getBattery());
        setCapacity(70);
        assertEquals("capacity not in the table", 70, engine.getBattery());
        // Key "60" holds a string, so capacity 60 converts to 55.
        setCapacity(60);
        assertEquals("table loaded", 55, engine.getBattery());
    }
}
