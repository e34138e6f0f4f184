/*
 * Serializable payload that pairs an entity name with a record's attributes. Gson writes them as
 * entity_name and attributes, and the attributes are held as a single string rather than a nested
 * object.
 */
package com.talvavan.pay.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpLoadRecordModel implements Serializable {
    private static final long serialVersionUID = 6340938851810865717L;
    @SerializedName(value = "entity_name")
    private String entityName;
    @SerializedName(value = "attributes")
    private String record;
    
    public String getEntityName() {
        return entityName;
    }
    
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
    
    public String getRecord() {
        return record;
    }
    
    public void setRecord(String record) {
        this.record = record;
    }
}
