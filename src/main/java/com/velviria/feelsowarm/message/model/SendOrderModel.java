package com.velviria.feelsowarm.message.model;

import com.velviria.feelsowarm.base.http.HttpBaseModel;

/**
 * The order-notice receive setting (/live/lobby/company/msg/switch): receive_status "1" on, "0"
 * off, and the daily window as "HH:mm".
 */
public class SendOrderModel extends HttpBaseModel {
    private static final long serialVersionUID = 6302858843012957714L;

    private String receive_status;
    private String start_time;
    private String end_time;

    public String getReceive_status() {
        return receive_status;
    }

    public void setReceive_status(String receive_status) {
        this.receive_status = receive_status;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
