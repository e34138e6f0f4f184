/*
 * Purchase catalogue. It holds the remaining days (`remain_day`) and a list of purchasable
 * options, each with price, duration and id. Setters return their instance so a model can be built
 * fluently.
 */
package com.velviria.feelsowarm.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GunModel implements Serializable{

    private static final long serialVersionUID = -4541934337426955497L;

    /**
     * `value =` names the JSON key explicitly. A missing key leaves the count at 0.
     */
    @SerializedName(value = "remain_day")
    private int remainDay;

    /**
     * No annotation, so it maps from the JSON key "list". It stays null if that key is absent.
     */
    private List<GunOption> list;

    public List<GunOption> getList() {
        return list;
    }

    public GunModel setList(List<GunOption> list) {
        this.list = list;
        return this;
    }

    public int getRemainDay() {
        return remainDay;
    }

    public GunModel setRemainDay(int remainDay) {
        this.remainDay = remainDay;
        return this;
    }

    /**
     * Non-static inner class. Its three fields have no annotations, so the JSON keys must be
     * "price", "duration" and "id" exactly.
     */
    public class GunOption implements Serializable{

        private static final long serialVersionUID = -8529685279169115350L;

        private int price;

        private int duration;

        private int id;

        public int getPrice() {
            return price;
        }

        public GunOption setPrice(int price) {
            this.price = price;
            return this;
        }

        public int getDuration() {
            return duration;
        }

        public GunOption setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public int getId() {
            return id;
        }

        public GunOption setId(int id) {
            this.id = id;
            return this;
        }
    }
}
