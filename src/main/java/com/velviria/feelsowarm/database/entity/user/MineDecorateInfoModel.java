package com.velviria.feelsowarm.database.entity.user;

import com.google.gson.annotations.SerializedName;
import com.velviria.feelsowarm.base.core.bean.Passenger;
import com.velviria.feelsowarm.base.http.HttpBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * The decorations the user wears (/good/decoration/own): the vehicle shown when they enter a room.
 */
public class MineDecorateInfoModel extends HttpBaseModel {

    private static final long serialVersionUID = 1L;

    @SerializedName("vehicle")
    private VehicleBean vehicle;

    public VehicleBean getVehicle() {
        return vehicle;
    }

    public void setVehicle(VehicleBean vehicle) {
        this.vehicle = vehicle;
    }

    public static class VehicleBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("name")
        private String name;
        @SerializedName("img_url")
        private String img_url;
        /**
         * Who rides along (shown with the vehicle).
         */
        @SerializedName("passenger_list")
        private List<Passenger> passenger_List;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public List<Passenger> getPassenger_List() {
            return passenger_List;
        }

        public void setPassenger_List(List<Passenger> passenger_List) {
            this.passenger_List = passenger_List;
        }
    }
}
