package com.talvavan.pay.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.ObjectStreamField;
import java.io.Serializable;

/**
 * A user record (档案) the pay order is made for. The server sends its fields as key/value pairs
 * under attributes.list; RecordCallback copies them onto the fields here.
 */
public class RecordModel implements Serializable {

    private static final long serialVersionUID = -4712458990181350264L;

    // attributes only carries the raw server pairs, so it is left out of Java serialization.
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("name", String.class),
            new ObjectStreamField("familyName", String.class),
            new ObjectStreamField("gender", String.class),
            new ObjectStreamField("birthday", String.class),
            new ObjectStreamField("calendarType", String.class),
            new ObjectStreamField("timezone", int.class),
            new ObjectStreamField("defaultHour", String.class),
            new ObjectStreamField("relation", String.class)
    };

    @SerializedName(value = "attributes")
    private JsonObject attributes;
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "family_name")
    private String familyName;
    @SerializedName(value = "gender")
    private String gender;
    @SerializedName(value = "birthday")
    private String birthday;
    @SerializedName(value = "calendar_type")
    private String calendarType;
    @SerializedName(value = "timezone")
    private int timezone;
    @SerializedName(value = "default_hour")
    private String defaultHour;
    @SerializedName(value = "relation")
    private String relation;

    public JsonObject getAttributes() {
        return attributes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public void setDefaultHour(String defaultHour) {
        this.defaultHour = defaultHour;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
