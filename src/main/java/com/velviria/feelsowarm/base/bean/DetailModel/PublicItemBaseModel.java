/*
 * Base for items shown on detail pages, holding fields Gson maps from server JSON plus a type code
 * that multi-type list adapters read through getItemType. The code comes from mType, set by the
 * three-argument constructor or setObjType, unless a subclass overrides getObjType; getItemType
 * copies it into itemType on the first call and keeps it. Integer flags from the server are
 * exposed as booleans, and most setters return this so calls can be chained.
 */
package com.velviria.feelsowarm.base.bean.DetailModel;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.bean.UserExtraData;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * 包名：com.velviria.feelsowarm.base.bean.DetailModel
 *
 * 功能描述：详情页各类内容都要继承自的类
 * */
public class PublicItemBaseModel extends HttpBaseModel implements MultiItemEntity {

    private static final long serialVersionUID = -8615275967230725582L;

    @SerializedName("title")
    @Expose
    private String title;// 标题

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("praise_num") // 点赞数量
    @Expose
    private int praiseNum;

    @SerializedName("share_num") // 分享数
    private int shareNum;

    @SerializedName("comment_num") // 评论数量
    @Expose
    private int commentNum;

    @SerializedName(value = "collect_num") // 收藏数量
    private int collectNum;

    @SerializedName(value = "user_name")// 用户名
    private String userName;

    @SerializedName("avatar")// 用户头像地址
    private String avatar;

    @SerializedName(value = "content")// 内容
    private String content;

    @SerializedName("extra")
    private UserExtraData userExtraData;

    /** 我是否已经点赞了 */
    @SerializedName("is_praise")
    private int isPraise = 0;

    /** 是否已收藏 */
    @SerializedName("is_collect")
    private boolean isCollect;

    /** 是否删除 */
    @SerializedName("is_deleted")
    private int isDeleted;
    /**
     * 标识当前内容的类型
     */
    protected int mType;

    @SerializedName("url")
    private String url;

    public UserExtraData getUserExtraData() {
        return userExtraData;
    }

    /**
     * Only the value 1 means deleted; a missing key leaves 0, and any other number also reads as
     * not deleted.
     */
    public boolean isDeleted() {
        return 1 == isDeleted;
    }

    /** 收藏数量 */
    public int getCollectNum() { return collectNum; }
    public PublicItemBaseModel setCollectNum(int collectNum) { this.collectNum = collectNum; return this;}

    /** 返回用户名 */
    public String getUserName() {
        return userName;
    }

    /** 设置用户名 */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** 返回用户头像 */
    public String getAvatar() {
        return avatar;
    }

    /** 设置用户 头像 */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    // 获取发表人的id
    public String getUserId() {
        return userId;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public PublicItemBaseModel setId(String id) { this.id = id; return this;}

    public PublicItemBaseModel setUserId(String userId) { this.userId = userId; return this;}

    public PublicItemBaseModel setPraiseNum(int praiseNum) { this.praiseNum = praiseNum; return this;}

    public PublicItemBaseModel setCommentNum(int commentNum) { this.commentNum = commentNum;return this; }

    /**
     * Returns mType, 0 unless set; Article (1) and ViewPointModel (5) override it with a constant,
     * so setObjType has no effect on them.
     */
    public int getObjType(){
        return mType;
    }
    public void setObjType(int mType){
        this.mType = mType;
    }

    /**
     * The server sends is_praise as a number; only 1 counts as praised, and the field starts at 0
     * when the key is missing.
     */
    public boolean isPraise() {
        return this.isPraise == 1;
    }
    public boolean isCollect() { return this.isCollect; }
    /**
     * Stores 1 or 0 so the flag keeps the server's numeric form and reads back through isPraise.
     */
    public PublicItemBaseModel setPraise(boolean isPraise){
        this.isPraise = isPraise?1:0;return this;
    }
    public PublicItemBaseModel setCollect(boolean isCollect) {
        this.isCollect = isCollect; return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getShareNum() {
        return shareNum;
    }

    public PublicItemBaseModel() {
    }

    /**
     * For items built in code rather than parsed; type sets mType, which getObjType returns unless
     * a subclass overrides it.
     */
    public PublicItemBaseModel(int type,String id, String userId) {
        this.id = id;
        this.userId = userId;
        this.mType = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * -2 marks the type as not yet resolved. Gson creates objects through the no-argument
     * constructor when there is one, so parsed items start at -2 as well.
     */
    private int itemType = -2;

    @Override
    public int getItemType() {
        // Resolves once: a ViewPointModel gets 5 on the first call and keeps it, so later changes
        // to mType are not seen here.
        if(itemType == -2){
            itemType =  getObjType();
        }
        return itemType;
    }

    /**
     * Overrides the cached type; passing -2 makes the next getItemType read getObjType again.
     */
    public PublicItemBaseModel setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public PublicItemBaseModel setUrl(String url) {
        this.url = url;
        return this;
    }
}
