/*
 * Response carrying a list of preset message entries, each with an id and text content. Only the
 * content is exposed, and only through a getter, so entries come solely from JSON.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.ArrayList;

public class MagicFingerMessageModel extends HttpBaseModel {

  @SerializedName("list")
  private ArrayList<MagicFingerMessage> list;

  public ArrayList<MagicFingerMessage> getList() {
    return list;
  }

  public static class MagicFingerMessage {
    /**
     * Mapped from JSON but without a getter, so only deserialization sets it.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("content")
    private String content;

    public String getContent() {
      return content;
    }
  }
}
