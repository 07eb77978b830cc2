package com.wellera.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Unpacks a question's "content": a JSON object (Title, Stem, Option, OptionID, Explanation ...).
 * Arrays stay JSONArray values, so their text is the JSON array.
 */
public class ContentParser {

    /**
     * null when the content is not a JSON object.
     */
    public static Map<String, Object> parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
