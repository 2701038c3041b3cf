package com.taldavio.battery.batteryconversionlib;

/**
 * Config custom settings
 */

public class Config {
    /**
     * Config custom settings
     */
    public class Settings {
        /**
         * Name of the secure setting holding the conversion table JSON.
         */
        public static final String URI_BATTERY_CONFIG = "NOLO_Battery_config";
    }
}
