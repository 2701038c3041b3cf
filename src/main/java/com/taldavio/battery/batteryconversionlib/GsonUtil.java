package com.taldavio.battery.batteryconversionlib;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Parses the conversion table JSON with Gson.
 */
public class GsonUtil {

    /**
     * A single shared instance is used for every parse.
     */
    private static final Gson gson = new Gson();

    /**
     * Returns the JSON object's entries as Gson gives them (strings stay strings, numbers become
     * doubles), or null for null input.
     */
    public static Map<String, Object> getMap(String json) {
        // The anonymous TypeToken subclass keeps the Map<String, Object> type at runtime so Gson
        // can build the map.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }
}
