/*
 * One image in the skill-auth picture list. It is either a local file (path set through reset,
 * isFromServer false) or a server picture (url copied from a PictureModel, isFromServer true). As
 * a BaseMedia it always reports the IMAGE type. Its itemType, 0 by default, lets a multi-type
 * adapter choose the row layout.
 */
package com.velviria.feelsowarm.accompany.model;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.listen_component.bean.PictureModel;

public class SkillAuthImgModel extends BaseMedia implements MultiItemEntity {
    private String compressPath;

    private int itemType = 0;
    private boolean isFromServer;
    private String url;
    private boolean isCover;

    public SkillAuthImgModel() {
    }

    /**
     * A server image gets only the url; the path is never set here.
     */
    public SkillAuthImgModel(PictureModel pictureModel) {
        setUrl(pictureModel.getUrl());
        isFromServer = true;
    }

    public SkillAuthImgModel(String path) {
        reset(path);
    }

    /**
     * Lets one instance be reused for a new local file and clears the server flag, leaving the url
     * untouched.
     */
    public void reset(String path) {
        setPath(path);
        isFromServer = false;
    }

    public String getCompressPath() {
        return compressPath;
    }

    /**
     * Returns this so calls can be chained.
     */
    public SkillAuthImgModel setCompressPath(String compressPath) {
        this.compressPath = compressPath;
        return this;
    }

    public boolean isCover() {
        return isCover;
    }

    public void setCover(boolean cover) {
        isCover = cover;
    }

    @Override
    public TYPE getType() {
        return TYPE.IMAGE;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return "SkillAuthImgModel{" +
                "path " + getPath() + "}\n";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
