/*
 * All the static helpers share one lazily created Gson, built with serializeNulls, for JSON
 * parsing and serialization.
 */
package com.lorsator.installertool.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonHelper<T> {
    private static Gson gson = null;

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    synchronized static private Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // toJson writes null fields as JSON null instead of leaving them out.
            gsonBuilder.serializeNulls();
            gson = gsonBuilder.create();
        }
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return getGson().fromJson(json, classOfT);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return getGson().fromJson(json, type);
    }

    public static String toJson(Object src) {
        return getGson().toJson(src);
    }
}
