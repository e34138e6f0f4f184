/*
 * Builds the entry-effect data for a user joining a room. The static create method copies the
 * given user name and avatar, plus the vehicle name, image url and passenger list from a
 * MineDecorateInfoModel, into a new instance and a nested VehicleBean. The avatar, vehicle and
 * vehicle name, url and time setters are private, so from outside only create fills them. A null
 * result from create means no effect is to be played.
 */
package com.velviria.feelsowarm.listen_component.bean;

import com.velviria.feelsowarm.base.core.bean.Passenger;
import com.velviria.feelsowarm.database.entity.user.MineDecorateInfoModel;

import java.io.Serializable;
import java.util.List;

/**
 * 进出房间的动效信息
 */
public class DecorateUserJoinInfo {

    /**
     * 用户名
     */
    private String userName;

    /**
     * 坐骑信息
     */
    private VehicleBean vehicle;

    /**
     * 用户头像地址
     */
    private String userAvatar;

    public VehicleBean getVehicle() {
        return vehicle;
    }

    private void setVehicle(VehicleBean vehicle) {
        this.vehicle = vehicle;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    private void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Vehicle part of the effect, attached to the outer object by create.
     */
    public static class VehicleBean implements Serializable {
        /**
         * 坐骑名称
         */
        private String vehicleName;
        /**
         * 坐骑图片地址
         */
        private String vehicleUrl;
        /**
         * 骑乘搭载动画到时间
         */
        private String vehicleTime;
        private List<Passenger> passengerList;

        public String getVehicleName() {
            return vehicleName;
        }

        private void setVehicleName(String vehicleName) {
            this.vehicleName = vehicleName;
        }

        public String getVehicleUrl() {
            return vehicleUrl;
        }

        private void setVehicleUrl(String vehicleUrl) {
            this.vehicleUrl = vehicleUrl;
        }

        public String getVehicleTime() {
            return vehicleTime;
        }

        private void setVehicleTime(String vehicleTime) {
            this.vehicleTime = vehicleTime;
        }

        public List<Passenger> getPassengerList() {
            return passengerList;
        }

        public void setPassengerList(List<Passenger> passengerList) {
            this.passengerList = passengerList;
        }
    }

    /**
     * 解析数据
     *
     * @param userName      用户名字
     * @param userAvatar    用户头像地址
     * @return              动效的bean类
     */
    public static DecorateUserJoinInfo create(String userName,String userAvatar,MineDecorateInfoModel minfoModel){
        //业务逻辑 为空时 返回空 不播放进入动效
        if (null == minfoModel || null == userAvatar){
            // A null model or a null avatar yields null. A null userName is not checked and is
            // copied as is.
            return null;
        }
        MineDecorateInfoModel.VehicleBean vehicleBean = minfoModel.getVehicle();
        if (null == vehicleBean){
            // A model without a vehicle also yields null, so any non-null result carries a
            // vehicle.
            return null;
        }
        DecorateUserJoinInfo decorateUserJoinInfo = new DecorateUserJoinInfo();
        DecorateUserJoinInfo.VehicleBean joinBean = new DecorateUserJoinInfo.VehicleBean();

        String vehicleName = vehicleBean.getName();
        String vehicleUrl = vehicleBean.getImg_url();
        // The list returned here is stored in joinBean without being copied in this method, so
        // both objects refer to the same list.
        List<Passenger> passengerList = vehicleBean.getPassenger_List();

        //vehicle 骑乘payload
        joinBean.setVehicleName(vehicleName);
        joinBean.setVehicleUrl(vehicleUrl);
        //user 头像payload
        decorateUserJoinInfo.setUserAvatar(userAvatar);
        //用户名
        decorateUserJoinInfo.setUserName(userName);

        joinBean.setPassengerList(passengerList);

        decorateUserJoinInfo.setVehicle(joinBean);

        return decorateUserJoinInfo;
    }




}
