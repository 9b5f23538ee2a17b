package com.fenvozo.stovesdkcore.utils;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Conversions between Bundles and JSON objects, and a put that does not throw.
 */
public class JSONUtil {
    private static final String TAG = "JSONUtil";

    /**
     * Puts value under key; a failure (a NaN or infinite number) is only logged.
     */
    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            StoveLogger.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Nested Bundles become objects, lists and arrays become JSON arrays, strings, numbers and
     * booleans are kept, and any other object (a Parcelable model) is written with StoveGson.
     * Null values are left out.
     */
    public static JSONObject getBundleToJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        // A null bundle gives an empty object, never null.
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            // JSONObject.put with a null value removes the key. This is how null entries are left
            // out.
            json.put(key, toJsonValue(bundle.get(key)));
        }
        return json;
    }

    private static Object toJsonValue(Object value) throws JSONException {
        // Values org.json can hold directly pass through unchanged.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        // Characters and enums become their text. For example, the char A gives "A".
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Bundle) {
            return getBundleToJson((Bundle) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Items are converted recursively, so a list of Bundles becomes an array of
                // objects.
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Primitive arrays go through reflection. For example, int[] {1, 2} becomes [1,2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        // Gson may write a non-object, such as a quoted string or a number. In that case the
        // value's toString is used instead.
        String json = StoveGson.gson.toJson(value);
        return json.startsWith("{") ? new JSONObject(json) : value.toString();
    }

    /**
     * Objects become nested Bundles, arrays of objects become ArrayLists of Bundles and other
     * arrays their JSON text; strings, ints, longs, doubles and booleans keep their type. The
     * encoding exception is part of the signature the callers catch.
     */
    public static Bundle getJsonToBundle(JSONObject json) throws JSONException, UnsupportedEncodingException {
        Bundle bundle = new Bundle();
        // A null object gives an empty Bundle, never null.
        if (json == null) {
            return bundle;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // get never returns null here. A JSON null comes back as JSONObject.NULL and is
            // skipped at the end.
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, getJsonToBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                // Only the first element is checked. If an array starts with an object, every
                // element is read as an object, and getJSONObject throws for a later non-object
                // element.
                if (array.length() > 0 && array.opt(0) instanceof JSONObject) {
                    ArrayList<Bundle> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(getJsonToBundle(array.getJSONObject(i)));
                    }
                    bundle.putParcelableArrayList(key, list);
                } else {
                    // Empty arrays and arrays of plain values are kept as JSON text. For example,
                    // [1,2] is stored as the string "[1,2]".
                    bundle.putString(key, array.toString());
                }
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
