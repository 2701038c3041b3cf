/*
 * Checks that the shared observer reports each change of the conversion-table setting to its
 * listener. Each report is the setting's path under /secure/ together with the new JSON, and
 * reports stop after release.
 */
package com.taldavio.battery.batteryconversionlib;

import static com.taldavio.battery.batteryconversionlib.TestDevice.context;
import static com.taldavio.battery.batteryconversionlib.TestDevice.putConfig;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalObserverTest {

    @Test
    public void listenerGetsEachChangeUntilRelease() {
        GlobalObserver observer = GlobalObserver.getInstance(context());
        List<String> changes = new ArrayList<>();
        observer.setListener((path, resultJson) -> changes.add(path + " " + resultJson));

        // putConfig idles the main looper, so the change notification has reached the listener
        // before the assertion runs.
        putConfig("{\"50\":\"45\"}");
        assertEquals(List.of("/secure/" + Config.Settings.URI_BATTERY_CONFIG + " {\"50\":\"45\"}"),
                changes);

        // After release, a later write must add nothing, so the one recorded change remains.
        observer.release();
        putConfig("{\"50\":\"30\"}");
        assertEquals(1, changes.size());
    }
}
