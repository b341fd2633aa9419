// Stand-in for the maker's base library (not served): JSON text to model objects with Gson.
package com.jalnorio.webkit.baselib.utils;

import com.google.gson.Gson;

public class DataFactory {

    /** The parsed object, or null when the text does not parse. */
    public static Object getInstanceByJson(Class<?> cls, String json) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
