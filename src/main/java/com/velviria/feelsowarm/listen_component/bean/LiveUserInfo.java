package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.database.entity.user.Guard;
import com.velviria.feelsowarm.database.entity.user.Label;

/**
 * A user's card as seen inside a room (/live/user/info, /user/live/info, and the data of a lobby
 * card): profile, counts, and the viewer's relation to the user in that room.
 */
public class LiveUserInfo extends HttpBaseModel {

    private String id;
    private String wf_id;
    private String user_name;
    private String avatar;
    private int gender;
    /**
     * 1 普通用户，2 达人
     */
    private int type;
    private String description;
    private String signature;
    private String created_at;
    private int crown_day;
    private String headWearUrl;
    private int publish_num;
    private int follow_num;
    private int fans_num;
    /**
     * 1 when the viewer follows this user.
     */
    private int is_followed;
    /**
     * "yes" when the user is a manager of the room.
     */
    private String is_manager;
    /**
     * "yes" when the user is on a mic in the room.
     */
    private String is_up_mic;
    /**
     * Id of the room blacklist entry of this user; 0 when not blocked.
     */
    private int black_id;
    private Guard guard;
    private Label label;

    public String getId() {
        return id;
    }

    public String getWf_id() {
        return wf_id;
    }

    public void setWf_id(String wf_id) {
        this.wf_id = wf_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getSignature() {
        return signature;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getCrown_day() {
        return crown_day;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public int getPublish_num() {
        return publish_num;
    }

    public int getFollow_num() {
        return follow_num;
    }

    public int getFans_num() {
        return fans_num;
    }

    public int getIs_followed() {
        return is_followed;
    }

    public String getIs_manager() {
        return is_manager;
    }

    public void setIs_manager(String is_manager) {
        this.is_manager = is_manager;
    }

    public String getIs_up_mic() {
        return is_up_mic;
    }

    public int getBlack_id() {
        return black_id;
    }

    public void setBlack_id(int black_id) {
        this.black_id = black_id;
    }

    public Guard getGuard() {
        return guard;
    }

    public Label getLabel() {
        return label;
    }

    /**
     * A talent (type 2) or a companion (label is_accompany 1) gets the gift button on the card.
     */
    public boolean isTalentOrAccompany() {
        return type == 2 || (label != null && label.getIsAccompany() == 1);
    }
}
