/*
 * A name and value pair, with static helpers that turn a list of pairs into a JSON array of
 * {"name","value"} objects and back again, so an attribute list can be kept as one string. Errors
 * in either direction are logged and give null instead of an exception, so callers must check the
 * result for null.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A name and value pair, written to JSON as {"name": ..., "value": ...}.
 */
class Attribute {

    private final String name;
    private final String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Turns a list of Attributes into a JSONArray; a null list gives null.
     */
    public static JSONArray toJsonArray(List attributes) {
        if (attributes == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (Object obj : attributes) {
                // The list is raw, so every element must be an Attribute, or a ClassCastException
                // is thrown; it is not caught here.
                Attribute attribute = (Attribute) obj;
                JSONObject json = new JSONObject();
                json.put("name", attribute.getName());
                // JSONObject.put with a null value removes the key, so an attribute with a null
                // value is written with "name" only.
                json.put("value", attribute.getValue());
                jsonArray.put(json);
            }
        } catch (JSONException e) {
            AgentLog.logError("Attribute", "Failed to create JSON for attributes", e);
            return null;
        }
        return jsonArray;
    }

    /**
     * The JSON string of toJsonArray; a null list gives null.
     */
    public static String toJsonString(List attributes) {
        JSONArray jsonArray = toJsonArray(attributes);
        return jsonArray == null ? null : jsonArray.toString();
    }

    /**
     * Reads back what toJsonString wrote. A null string gives null, and so does bad JSON, which is
     * logged.
     */
    public static List parseList(String json) {
        if (json == null) {
            return null;
        }
        List<Attribute> attributes = new ArrayList<Attribute>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // A missing "name" throws and discards the whole list. A missing "value" reads
                // back as null, which matches what toJsonArray wrote for a null value.
                attributes.add(new Attribute(item.getString("name"), item.optString("value", null)));
            }
        } catch (JSONException e) {
            // One bad element drops every element, including those already parsed.
            AgentLog.logError("Attribute", "Failed to parse attributes: ", json, e);
            return null;
        }
        return attributes;
    }
}
