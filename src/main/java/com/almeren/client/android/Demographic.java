/*
 * Holds a person's demographic profile and converts it between a string-keyed map and a JSON
 * string. fromMap reads each recognised key from a string value, parsing numbers and enum names,
 * and toJson writes back under the same key names only the fields that are set. toJson returns
 * null when no field is set. Enums go out through toString and come in through valueOf, so a name
 * written by toJson parses back. Attributes are kept as a list, filled by parsing a string and
 * emitted as a JSON array through Attribute.
 */
package com.almeren.client.android;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Demographic implements JsonEntity {
    private String provider;
    /**
     * Zero, the default, marks an unset age; toJson writes age only when it is above 0.
     */
    private int age;
    private DemographicTypes.Gender gender;
    private String firstName;
    private String lastName;
    private String zip;
    private Education education;
    private Income income;
    private Ethnicity ethnicity;
    private RelationshipStatus relationshipStatus;
    /**
     * Integer so it can be null; toJson omits it when null or negative but does write 0.
     */
    private Integer children;
    /**
     * Raw List holding whatever Attribute.parseList or a caller of setAttributes supplied.
     */
    private List attributes;

    public Demographic() {
    }

    /**
     * A null map throws before the loop, outside the try. Keys not matched below are ignored, and
     * iteration order does not matter because each key sets its own field.
     */
    public static Demographic fromMap(HashMap map) {
        Iterator iterator = map.entrySet().iterator();

        Demographic demo = new Demographic();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            // Each entry gets its own try, so a bad value is logged and skipped while the other
            // fields still load: age "abc" (NumberFormatException), a non-String key or value
            // (ClassCastException), or an enum name in the wrong case (IllegalArgumentException
            // from valueOf). The field then keeps its previous value.
            try {
                if (((String) entry.getKey()).equals("provider"))
                    demo.setProvider((String) entry.getValue());
                else if (((String) entry.getKey()).equals("age"))
                    demo.setAge(Integer.valueOf((String) entry.getValue()).intValue());
                else if (((String) entry.getKey()).equals("gender"))
                    demo.setGender(DemographicTypes.Gender.valueOf((String) entry.getValue()));
                else if (((String) entry.getKey()).equals("firstName"))
                    demo.setFirstName((String) entry.getValue());
                else if (((String) entry.getKey()).equals("lastName"))
                    demo.setLastName((String) entry.getValue());
                else if (((String) entry.getKey()).equals("zip"))
                    demo.setZip((String) entry.getValue());
                else if (((String) entry.getKey()).equals("education"))
                    demo.setEducation(Education.valueOf((String) entry.getValue()));
                else if (((String) entry.getKey()).equals("income"))
                    demo.setIncome(Income.valueOf((String) entry.getValue()));
                else if (((String) entry.getKey()).equals("ethnicity"))
                    demo.setEthnicity(Ethnicity.valueOf((String) entry.getValue()));
                else if (((String) entry.getKey()).equals("relationshipStatus"))
                    demo.setRelationshipStatus(RelationshipStatus.valueOf((String) entry.getValue()));
                else if (((String) entry.getKey()).equals("children"))
                    demo.setChildren(Integer.valueOf((String) entry.getValue()));
                else if (((String) entry.getKey()).equals("attribute"))
                    demo.setAttributesJson((String) entry.getValue());
            } catch (Exception e) {
                AgentLog.logWarn("PlacedAgent", String.format("Error setting Demographic - %s", entry.getKey()));
            }
        }

        // Returned even when every entry failed; the fields then stay at their defaults.
        return demo;
    }

    /**
     * Returns null rather than "{}" when no field qualifies; for example, only age 30 set gives
     * {"age":30}, and age 0 with every other field null gives null.
     */
    public String toJson() {
        JSONObject jObj = new JSONObject();
        // stays true while no field has been written
        boolean empty = true;
        try {
            if (getProvider() != null) {
                jObj.put("provider", getProvider());
                empty = false;
            }
            if (getAge() > 0) {
                jObj.put("age", getAge());
                empty = false;
            }
            if (getGender() != null) {
                jObj.put("gender", getGender().toString());
                empty = false;
            }
            if (getFirstName() != null) {
                jObj.put("firstName", getFirstName());
                empty = false;
            }
            if (getLastName() != null) {
                jObj.put("lastName", getLastName());
                empty = false;
            }
            if (getZip() != null) {
                jObj.put("zip", getZip());
                empty = false;
            }
            if (getEducation() != null) {
                jObj.put("education", getEducation().toString());
                empty = false;
            }
            if (getIncome() != null) {
                jObj.put("income", getIncome().toString());
                empty = false;
            }
            if (getEthnicity() != null) {
                jObj.put("ethnicity", getEthnicity().toString());
                empty = false;
            }
            if (getRelationshipStatus() != null) {
                jObj.put("relationshipStatus", getRelationshipStatus().toString());
                empty = false;
            }
            // A count of 0 is written because the test is above -1; a negative count is left out.
            if (getChildren() != null && getChildren().intValue() > -1) {
                jObj.put("children", getChildren());
                empty = false;
            }
            // Whether this is null depends on Attribute.toJsonArray, which is handed a null list
            // when none was set.
            if (getAttributesJson() != null) {
                jObj.put("attribute", getAttributesJson());
                empty = false;
            }

        } catch (JSONException e) {
            AgentLog.logError("PlacedAgent", "Failed to convert Demographic to JSON. ", e);
            // Forcing empty to false makes a failed conversion return the keys put before the
            // exception rather than null.
            empty = false;
        }
        if (empty) {
            return null;
        }
        return jObj.toString();
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setIncome(Income income) {
        this.income = income;
    }

    public void setEthnicity(Ethnicity ethnicity) {
        this.ethnicity = ethnicity;
    }

    public void setRelationshipStatus(RelationshipStatus relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public void setEducation(Education education) {
        this.education = education;
    }

    public void setGender(DemographicTypes.Gender gender) {
        this.gender = gender;
    }

    public void setChildren(Integer children) {
        this.children = children;
    }

    public void setProvider(String provider) { this.provider = provider; }

    public void setAttributes(List attributes) {
        this.attributes = attributes;
    }

    public String getProvider() {
        return this.provider;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Boxes the primitive field, so this never returns null; an unset age reads as 0.
     */
    public Integer getAge() {
        return this.age;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public DemographicTypes.Gender getGender() {
        return this.gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return this.firstName;
    }

    /**
     * Replaces the whole list with the parse result rather than appending to it.
     */
    public void setAttributesJson(String attributes) {
        List attributesList = Attribute.parseList(attributes);
        this.setAttributes(attributesList);
    }

    public String getZip() {
        return this.zip;
    }

    public Education getEducation() {
        return this.education;
    }

    public Income getIncome() {
        return this.income;
    }

    public RelationshipStatus getRelationshipStatus() {
        return this.relationshipStatus;
    }

    public Integer getChildren() {
        return this.children;
    }

    public String getLastName() {
        return this.lastName;
    }

    public Ethnicity getEthnicity() {
        return this.ethnicity;
    }

    public List getAttributes() {
        return this.attributes;
    }

    /**
     * Delegates to Attribute.toJsonArray with the current list on every call; nothing is cached
     * here. toJson writes the result under the key attribute, and fromMap reads that key as a
     * string for setAttributesJson.
     */
    public JSONArray getAttributesJson() {
        return Attribute.toJsonArray(this.getAttributes());
    }

    /**
     * The constant names are the exact strings fromMap accepts and toJson writes, so renaming one
     * changes the stored form; UNSPECIFIED is written out like any other value.
     */
    public static enum RelationshipStatus {
        UNSPECIFIED,
        SINGLE,
        IN_A_RELATIONSHIP,
        MARRIED,
        DIVORCED;

    }

    public static enum Ethnicity {
        UNSPECIFIED,
        CAUCASIAN,
        AFRICAN_AMERICAN,
        ASIAN,
        HISPANIC,
        OTHER;

    }

    public static enum Income {
        UNSPECIFIED,
        UNDER_25K,
        BETWEEN_25K_50K,
        BETWEEN_50K_75K,
        BETWEEN_75K_100K,
        BETWEEN_100K_150K,
        BETWEEN_150K_200K,
        OVER_200K;

    }

    public static enum Education {
        UNSPECIFIED,
        NO_COLLEGE,
        COLLEGE,
        GRADUATE_DEGREE,
        POST_GRADUATE;

    }
}
