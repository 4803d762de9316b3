/*
 * Holds a device's identity and platform details and renders them as a JSON string. Fields are set
 * one at a time through setters, and attributes are collected with addAttribute. toJson writes
 * each field under its own key, and writes the attributes, converted by Attribute, under
 * alternateIdentifier.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Device implements JsonEntity {

    private String identifierType;
    private String identifier;
    private String make;
    private String model;
    private String carrier;
    private String osName;
    private String osVersion;
    private List attributes;

    public Device() {
    }

    /**
     * With org.json, putting a null value removes the key, so unset fields are absent rather than
     * written as null.
     */
    public String toJson() {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("identifierType", this.getIdentifierType());
            jObj.put("identifier", this.getIdentifier());
            jObj.put("make", this.getMake());
            jObj.put("model", this.getModel());
            jObj.put("carrier", this.getCarrier());
            jObj.put("osName", this.getOsName());
            jObj.put("osVersion", this.getOsVersion());
            jObj.put("alternateIdentifier", this.getAttributesJson());

        } catch (JSONException e) {
            // On a JSONException the keys put so far are still returned; the result is never null.
            AgentLog.logError("PlacedAgent", "Failed to create JSON String for Device", e);

        }

        return jObj.toString();
    }

    public void addAttribute(Attribute attr) {
        // The list is created on first use, so getAttributes returns null until an attribute is
        // added.
        if (this.attributes == null) {
            this.attributes = new ArrayList();
        }

        this.attributes.add(attr);
    }

    public void setIdentifierType(String identifierType) {
        this.identifierType = identifierType;
    }
    public String getIdentifierType() {
        return this.identifierType;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
    public String getIdentifier() {
        return this.identifier;
    }
    public void setMake(String make) {
        this.make = make;
    }
    public String getMake() {
        return this.make;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public String getModel() {
        return this.model;
    }
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
    public String getCarrier() {
        return this.carrier;
    }
    public void setOsName(String osName) {
        this.osName = osName;
    }
    public String getOsName() {
        return this.osName;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public String getOsVersion() {
        return this.osVersion;
    }

    /**
     * Returns the live list, not a copy; adding to it changes what toJson writes.
     */
    public List getAttributes() {
        return this.attributes;
    }
    public JSONArray getAttributesJson() {
        return Attribute.toJsonArray(this.getAttributes());
    }
}
