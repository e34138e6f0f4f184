/*
 * Plain holder for the status of one mic slot: user id, position, a compere flag stored as an int,
 * and wf_id.
 */
package com.velviria.feelsowarm.friends.model;

public class NotifyMicStatusModel {
    private String userId;
    private int position;
    private int is_compere;
    private String wf_id;

    /**
     * The argument order (isCompere, userId, wf_id, position) differs from the field order, so
     * callers must pass values in this order.
     */
    public static NotifyMicStatusModel create(int isCompere, String userId, String wf_id, int position) {
        NotifyMicStatusModel model = new NotifyMicStatusModel();
        model.userId = userId;
        model.is_compere = isCompere;
        model.position = position;
        model.wf_id = wf_id;
        return model;
    }

    public String getWf_id() {
        return wf_id;
    }

    public void setWf_id(String wf_id) {
        this.wf_id = wf_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIs_compere() {
        return is_compere;
    }

    public void setIs_compere(int is_compere) {
        this.is_compere = is_compere;
    }

    /**
     * Only userId and position appear in the string form; is_compere and wf_id are left out.
     */
    @Override
    public String toString() {
        return "NotifyMicStatusModel{" +
                "userId='" + userId + '\'' +
                ", position=" + position +
                '}';
    }
}
