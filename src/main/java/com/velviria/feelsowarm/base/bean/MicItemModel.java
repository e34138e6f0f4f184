/*
 * One mic seat in the room's seat grid. It extends the seat-list bean with seat position, empty
 * flag, host marker, who last toggled the mic, and a support score. `reset` clears a seat back to
 * a numbered empty seat, and `getCompereData` builds the empty host seat at position 0. `create`
 * copies the listed fields into a new instance so list data can be copied field by field, and
 * `clone` is also exposed.
 */
package com.velviria.feelsowarm.base.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Locale;

public class MicItemModel extends UpingMicModel.UpingMicListBean implements MultiItemEntity, Cloneable {

    private static final long serialVersionUID = 6403339171032937433L;

    /**
     * is_compere    //头像上麦为1 不上麦为0
     */
    private String is_compere;

    private int position;
    /**
     * New seats start empty. `reset` and `getCompereData` both set it back to true.
     */
    private boolean isEmpty = true;
    /*
     * 0 初始化，1,主持人要求开, 2,主持人要求关, 3,用户自己要求开, 4,用户自己要求关
     */
    private int do_by_compere;

    private int score; //应援值热度

    public MicItemModel() {
    }

    /**
     * Calls `super.reset()` first, then clears this class's own fields. Because `position` is not
     * cleared, the seat keeps its slot number.
     */
    @Override
    public void reset() {
        super.reset();
        is_compere = "";
        isEmpty = true;
        do_by_compere = 0;
        score = 0;
        // Uses the kept position for the default label. For example, position 3 gives "3号麦". The
        // label therefore only makes sense if `position` was set before `reset` is called.
        setUser_name(String.format(Locale.getDefault(), "%d号麦", position));
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }

    /**
     * Host seat: position 0 with the host-seat label and the empty flag set. The other fields keep
     * their defaults, so `isMaster()` is false until `is_compere` is set to "1".
     */
    public static MicItemModel getCompereData() {
        MicItemModel compere = new MicItemModel();
        compere.setPosition(0);
        compere.setUser_name("主持位");
        compere.setEmpty(true);
        return compere;

    }

    /**
     * A null input returns a fresh default seat (empty, position 0). Otherwise only the listed
     * fields are copied, so any field added later must also be added here to survive the copy.
     */
    public static MicItemModel create(MicItemModel model) {

        MicItemModel newModel = new MicItemModel();
        if (model != null) {
            newModel.setUser_name(model.getUser_name());
            newModel.setDo_by_compere(model.getDo_by_compere());
            newModel.setEmpty(model.isEmpty());
            newModel.setIs_compere(model.getIs_compere());
            newModel.setPosition(model.getPosition());
            newModel.setScore(model.getScore());
            newModel.setAvatar(model.getAvatar());
            newModel.setCrown_day(model.getCrown_day());
            newModel.setDo_by_user(model.getDo_by_user());
            newModel.setGender(model.getGender());
            newModel.setHeadWearUrl(model.getHeadWearUrl());
            newModel.setMic_status(model.getMic_status());
            newModel.setProp(model.getProp());
            newModel.setStatus(model.getStatus());
            newModel.setUser_id(model.getUser_id());
            newModel.setWf_id(model.getWf_id());
        }

        return newModel;

    }

    public int getDo_by_compere() {
        return do_by_compere;
    }

    public void setDo_by_compere(int do_by_compere) {
        this.do_by_compere = do_by_compere;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    public String getIs_compere() {
        return is_compere;
    }

    public void setIs_compere(String is_compere) {
        this.is_compere = is_compere;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * True only when `is_compere` is exactly "1". After `reset` it is "", so a reset seat is never
     * the host.
     */
    public boolean isMaster() {
        return "1".equals(is_compere);
    }

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Prints this class's fields plus `mic_status`, then appends the superclass `toString` for the
     * remaining data.
     */
    @Override
    public String toString() {
        return "MicItemModel{" +
                "is_compere='" + is_compere + '\'' +
                ", mic_status='" + getMic_status() + '\'' +
                ", position=" + position +
                ", isEmpty=" + isEmpty +
                ", do_by_compere=" + do_by_compere +
                "} " + super.toString();
    }

    /**
     * Returns the superclass clone result, typed as `Object`, so callers must cast back to
     * `MicItemModel`.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
