/*
 * Response model with a model_name and a list of Detail entries, each a title plus intro text; the
 * JSON key "list" fills details.
 */
package com.velviria.feelsowarm.mine.model;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.util.List;

public class ExperienceRule extends HttpBaseModel {

    @SerializedName("model_name")
    private String modelName;

    @SerializedName("list")
    private List<Detail> details;

    public static class Detail {
        @SerializedName("title")
        private String title;

        @SerializedName("intro")
        private String intro;

        public String getTitle() {
            return title;
        }

        public String getIntro() {
            return intro;
        }
    }

    public String getModelName() {
        return modelName;
    }

    public List<Detail> getDetails() {
        return details;
    }
}
