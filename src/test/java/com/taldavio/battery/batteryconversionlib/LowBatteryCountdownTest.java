/*
 * Sends battery-changed broadcasts to a started engine to check a countdown that replaces the
 * converted value while the broadcast level is 1 and the device is not charging. The countdown
 * starts at 5, or at 10 when level 2 came before, and each heartbeat lowers it by one. Any other
 * level, or a charging status, brings back the table value of 45.
 */
package com.taldavio.battery.batteryconversionlib;

import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING;
import static com.taldavio.battery.batteryconversionlib.TestDevice.putConfig;
import static com.taldavio.battery.batteryconversionlib.TestDevice.sendBatteryChanged;
import static com.taldavio.battery.batteryconversionlib.TestDevice.setCapacity;
import static com.taldavio.battery.batteryconversionlib.TestDevice.startEngine;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryCountdownTest {

    @Test
    public void countsDownAtLevelOneWhileNotCharging() throws InterruptedException {
        putConfig("{\"50\":\"45\"}");
        setCapacity(50);
        BatteryConversionEngine engine = startEngine();

        sendBatteryChanged(1, BATTERY_STATUS_DISCHARGING);
        // Two seconds let the first heartbeat pass, so the count has dropped from 5 to 4.
        Thread.sleep(2000);
        assertEquals("first heartbeat from 5", 4, engine.getBattery());

        sendBatteryChanged(5, BATTERY_STATUS_DISCHARGING);
        assertEquals("level other than 1", 45, engine.getBattery());

        // Level 2 comes first so that the next level-1 broadcast starts from 10. NOT_CHARGING
        // still counts as not charging.
        sendBatteryChanged(2, BATTERY_STATUS_DISCHARGING);
        sendBatteryChanged(1, BATTERY_STATUS_NOT_CHARGING);
        Thread.sleep(2000);
        assertEquals("first heartbeat from 10 after level 2", 9, engine.getBattery());

        sendBatteryChanged(1, BATTERY_STATUS_CHARGING);
        assertEquals("charging", 45, engine.getBattery());

        // Unplugging at level 1 is again expected to start from 10, so the start chosen after
        // level 2 outlasts the charging broadcast.
        sendBatteryChanged(1, BATTERY_STATUS_DISCHARGING);
        Thread.sleep(2000);
        assertEquals("countdown again once unplugged", 9, engine.getBattery());
    }
}
