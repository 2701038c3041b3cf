package com.taldavio.battery.batteryconversionlib;

import static com.taldavio.battery.batteryconversionlib.TestDevice.context;
import static com.taldavio.battery.batteryconversionlib.TestDevice.putConfig;
import static com.taldavio.battery.batteryconversionlib.TestDevice.sendBatteryChanged;
import static com.taldavio.battery.batteryconversionlib.TestDevice.setCapacity;

import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the Unity app's part, which is not rebuilt here: sets the device's side from system
 * properties, then calls the library as the app does and prints what it reports. Robolectric's
 * runner is only the way into its Android sandbox; this asserts nothing and is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws InterruptedException {
        // The config property is optional. When it is absent, no setting is written.
        String config = System.getProperty("config");
        if (config != null) {
            putConfig(config);
        }
        // The capacity property is required. A missing or non-numeric value throws
        // NumberFormatException.
        setCapacity(Integer.parseInt(System.getProperty("capacity")));

        BatteryConversionEngine engine = BatteryConversionEngine.getInstance(context());
        engine.init();
        System.out.println("getBattery() = " + engine.getBattery());

        String newConfig = System.getProperty("newConfig");
        if (newConfig != null) {
            putConfig(newConfig);
            // This is read after the notifications have run, so it reflects the new table.
            System.out.println("after newConfig: getBattery() = " + engine.getBattery());
        }

        String level = System.getProperty("level");
        if (level != null) {
            sendBatteryChanged(Integer.parseInt(level),
                    Integer.getInteger("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
            // The default is three one-second reads, enough to watch the heartbeats change the
            // value.
            for (int second = 1; second <= Integer.getInteger("seconds", 3); second++) {
                Thread.sleep(1000);
                System.out.println("after " + second + " s: getBattery() = " + engine.getBattery());
            }
        }
    }
}
