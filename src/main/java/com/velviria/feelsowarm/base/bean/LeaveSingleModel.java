/*
 * Featured home-page list item read from JSON. It carries cover size and URL, reward type, tags,
 * an original-work flag and a live count. It implements the list adapter's multi-type interface
 * with a fixed type 0 and a span size of 1, so each item takes one grid column.
 */
package com.velviria.feelsowarm.base.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;

import java.util.List;

/**
 * 主页精选
 *
 */

public class LeaveSingleModel extends PublicItemBaseModel implements MultiItemEntity {

    @SerializedName("cover_img_width")
    private int imageWidth;
    @SerializedName("cover_img_height")
    private int imageHeight;
	/**
	 * Any value above 0 counts as rewarded in `isAward`. For example, 3 (video and audio) and 1
	 * (video only) both give true.
	 */
	@SerializedName("award_type")
	private int awardType;//奖励（三种）0:没有；1:视频有奖；2:音频有奖；3:视频音频都有
    /**
     * No annotation, so it maps from the JSON key "liveNum".
     */
    private long liveNum;
    //简介
    private String signature;
    //标签
    private List<String> tag;
    //是否原创，yes：是， no：否
    private String is_original;
    @SerializedName("cover_url")
    private String imageUrl;


    public List<String> getTag() {
        return tag;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * True only for the exact string "yes". A missing flag reads as not original.
     */
    public boolean isOriginal() {
        return "yes".equals(is_original);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getLiveNum() {
        return liveNum;
    }

	public boolean isAward() {
		return awardType > 0;
	}

    public String getSignature() {
        return signature;
    }

    /**
     * View type 0. It must stay distinct from other item types in the same adapter, such as -3 in
     * `CompanyPersonModel`.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Always one span. A grid with more columns therefore places these items side by side.
     */
    public int getSpanSize() {
        return 1;
    }

}
