/*
 * Room row in DYNAMIC_LOOK_ID that pairs a dynamic id with an upload flag. It can also be read
 * from JSON, where the id may arrive under "id" or "dynamic_id".
 */
package com.velviria.feelsowarm.database.dynamic;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity(tableName = "DYNAMIC_LOOK_ID")
public class DynamicLook implements Serializable {

    private static final long serialVersionUID = 2380955844670290173L;
    @PrimaryKey
    @NonNull
    @SerializedName(value = "id", alternate = "dynamic_id")
    private String id;
    /**
     * Boxed Boolean, so getUpload returns null until a value has been set.
     */
    private Boolean isUpload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getUpload() {
        return isUpload;
    }

    public void setUpload(Boolean upload) {
        isUpload = upload;
    }
}
