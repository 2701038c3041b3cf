package com.taldavio.battery.batteryconversionlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

/** The device's side in the tests: the secure setting, the capacity and battery broadcasts. */
final class TestDevice {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes the conversion table setting and lets its change notifications run. */
    static void putConfig(String json) {
        Settings.Secure.putString(context().getContentResolver(),
                Config.Settings.URI_BATTERY_CONFIG, json);
        // Idling the main looper runs the change observers before returning. Without it, the next
        // read could still see the old table.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setCapacity(int capacity) {
        // This sets the value BatteryManager reports for BATTERY_PROPERTY_CAPACITY.
        shadowOf(context().getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, capacity);
    }

    static void sendBatteryChanged(int level, int status) {
        context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        // Idling runs the registered receivers before the caller reads the battery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the engine as the Unity app does. */
    static BatteryConversionEngine startEngine() {
        BatteryConversionEngine engine = BatteryConversionEngine.getInstance(context());
        engine.init();
        return engine;
    }
}
