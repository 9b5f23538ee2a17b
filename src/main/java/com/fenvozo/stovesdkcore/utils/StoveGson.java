package com.fenvozo.stovesdkcore.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The SDK's shared Gson: it writes models as the JSON the observer and the servers get. HTML
 * characters are not escaped, and org.json values held by a model are written as the JSON they
 * hold.
 */
public class StoveGson {

    /**
     * org.json values are written by reparsing their toString text. A JSONObject field therefore
     * comes out as the JSON it holds, not as its internal map.
     */
    private static final JsonSerializer<Object> ORG_JSON_SERIALIZER = (src, typeOfSrc, context) -> JsonParser.parseString(src.toString());

    /**
     * Hierarchy adapters also cover subclasses of JSONObject and JSONArray.
     */
    public static final Gson gson = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeHierarchyAdapter(JSONObject.class, ORG_JSON_SERIALIZER)
            .registerTypeHierarchyAdapter(JSONArray.class, ORG_JSON_SERIALIZER)
            .create();

    public static JSONObject hashMapToJSON(HashMap<String, String> map) {
        // A null map gives an empty object, never null.
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    public static String hashMapToString(HashMap<String, String> map) {
        // A null map gives the text "null".
        return gson.toJson(map);
    }
}
