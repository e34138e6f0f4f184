/*
 * Mutable holder for a live id and a live type, each an int that stays 0 until its setter runs.
 */
package com.velviria.feelsowarm.base.bean.room;

public class JsCallLiveModel {

    private int live_id;        /*对应直播id*/
    private int live_type;      /*对应直播类型*/

    public int getLive_id() {
        return live_id;
    }

    public void setLive_id(int live_id) {
        this.live_id = live_id;
    }

    public int getLive_type() {
        return live_type;
    }

    public void setLive_type(int live_type) {
        this.live_type = live_type;
    }
}
