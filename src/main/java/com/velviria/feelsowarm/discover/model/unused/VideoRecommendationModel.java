/*
 * An empty Serializable model that adds nothing to HttpBaseModel's fields.
 */
package com.velviria.feelsowarm.discover.model.unused;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;

public class VideoRecommendationModel extends HttpBaseModel implements Serializable {

}
