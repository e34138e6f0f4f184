/*
 * Plain data holder for one room battle as sent by the server, with getters, setters and a
 * toString for logging. Times stay as the raw strings shown in the sample, and the two coin counts
 * are longs.
 */
package com.velviria.feelsowarm.base.bean;

public class RoomBattleBean {

    /**
     * id : 8
     * status : "disable" 禁用,"wait" 比赛开始前，"start"比赛中
     * mic_id : 2
     * start_at : 2019-01-11 12:05:57
     * end_at : 2019-01-11 12:05:57
     * total_duration : 300
     * surplus_duration : 300
     * from_live_coin : 0
     * to_live_coin : 0
     * created_at : 2019-01-10 12:05:57
     */

    private int id;
    /**
     * Kept as a String although the sample shows a number, so callers compare it as text.
     */
    private String mic_id;
    // disable不显示
    private String status;

    /**
     * start_at, end_at and created_at are not parsed here; any date handling happens in the
     * caller.
     */
    private String start_at;
    private String end_at;
    private String created_at;
    // 总时长 s
    private int total_duration;
    // 剩余时长
    private int surplus_duration;
    // ncoin数量
    private long from_live_coin;
    /**
     * from_live_coin and to_live_coin are longs, so totals above Integer.MAX_VALUE still fit.
     */
    private long to_live_coin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMic_id() {
        return mic_id;
    }

    public void setMic_id(String mic_id) {
        this.mic_id = mic_id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * No check is made against the status values listed above; any string is stored.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStart_at() {
        return start_at;
    }

    public void setStart_at(String start_at) {
        this.start_at = start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public void setEnd_at(String end_at) {
        this.end_at = end_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getTotal_duration() {
        return total_duration;
    }

    public void setTotal_duration(int total_duration) {
        this.total_duration = total_duration;
    }

    public int getSurplus_duration() {
        return surplus_duration;
    }

    /**
     * Nothing ties surplus_duration to total_duration here; a value above the total is stored as
     * given.
     */
    public void setSurplus_duration(int surplus_duration) {
        this.surplus_duration = surplus_duration;
    }

    public long getFrom_live_coin() {
        return from_live_coin;
    }

    public void setFrom_live_coin(long from_live_coin) {
        this.from_live_coin = from_live_coin;
    }

    public long getTo_live_coin() {
        return to_live_coin;
    }

    public void setTo_live_coin(long to_live_coin) {
        this.to_live_coin = to_live_coin;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field shows as 'null'.
        return "RoomBattleBean{" +
                "id=" + id +
                ", mic_id='" + mic_id + '\'' +
                ", status='" + status + '\'' +
                ", start_at='" + start_at + '\'' +
                ", end_at='" + end_at + '\'' +
                ", created_at='" + created_at + '\'' +
                ", total_duration=" + total_duration +
                ", surplus_duration=" + surplus_duration +
                ", from_live_coin=" + from_live_coin +
                ", to_live_coin=" + to_live_coin +
                '}';
    }
}
