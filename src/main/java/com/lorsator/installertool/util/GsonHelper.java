package com.lorsator.installertool.util;

import java.lang.reflect.Type;

/**
 * Lazily builds one shared instance. The synchronized getter makes first use from several threads
 * create only one.
 */
public class GsonHelper<T> {
    private static c.d.a.f_2 gson = null;

    synchronized static private c.d.a.f_2 getGson() {
        if (gson == null) {
            c.d.a.g gsonBuilder = new c.d.a.g();
            gsonBuilder.c();
            gson = gsonBuilder.b();
        }
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return getGson().i(json, classOfT);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return getGson().j(json, type);
    }

    public static String toJson(Object src) {
        return getGson().r(src);
    }
}
