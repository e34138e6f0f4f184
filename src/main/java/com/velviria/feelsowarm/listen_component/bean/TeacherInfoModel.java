/*
 * Serializable profile of a companion provider. It holds identity, pricing, service counts, the
 * values shown in the square header, advert text, pictures and a category list. Several fields
 * start with defaults (a fixed city name, empty strings and zeros) that remain when nothing
 * overwrites them, so callers can read those strings without null checks. Every getter and setter
 * passes its field straight through, except getPrice, which narrows the stored long to int.
 */
package com.velviria.feelsowarm.listen_component.bean;

import java.io.Serializable;
import java.util.List;

public class TeacherInfoModel implements Serializable {
    /**
     * This city name is what callers see whenever no other value is written into the field.
     */
    private String city = "广州";       //用户ip所在城市
    /**
     * The empty default lets status comparisons run without a null check.
     */
    private String server_status = "";  //陪伴师服务状态--敬请期待、闲置、服务中
    private String user_id;
    private String signature;            //个性签名

    private String user_name;
    private int gender;                 //性别

    private int id;

    /**
     * Held as an int here, while RowWheatModel and RoomManagementData keep wf_id as a String.
     */
    private int wf_id;
    private String avatar;
    private String age;

    /**名片 必须字段*/
    private String voice;               //语音介绍地址(mp3地址)
    private String happy_rate;          //好评率
    private String introduction;        //简介
    /**
     * Stored as a long but returned as an int by getPrice.
     */
    private long price;                 //价格
    private int happy_num;              //快乐次数

    private int service_num;            //服务客户数量

    /**广场头部显示信息必须字段*/
    private int show_duration = 0;    //一次服务最短时长
    private int past_time;  //已经过去的时长
    private int company_price = 0;    //价格
    private int company_duration = 0; //时间
    private String server_time = "";  //职业年数

    /**作为静态页广告图必须字段*/
    private String serve_introduction = "";  //服务介绍
    private String created_at = "";  //创建时间

    private List<PictureModel> picture;
    private List<TeacherClassifyModel> teacherClassify;

    public String getUser_id() {
        return user_id;
    }

    public String getSignature() {
        return signature;
    }

    public String getServer_status() {
        return server_status;
    }

    public void setServer_status(String server_status) {
        this.server_status = server_status;
    }


    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getGender() {
        return gender;
    }


    public int getWf_id() {
        return wf_id;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getHappy_rate() {
        return happy_rate;
    }

    public void setHappy_rate(String happy_rate) {
        this.happy_rate = happy_rate;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * The cast keeps only the low 32 bits. Values up to 2147483647 pass unchanged, while
     * 3000000000 comes back as -1294967296.
     */
    public int getPrice() {
        return (int) price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getHappy_num() {
        return happy_num;
    }

    public void setHappy_num(int happy_num) {
        this.happy_num = happy_num;
    }

    public int getService_num() {
        return service_num;
    }

    public void setService_num(int service_num) {
        this.service_num = service_num;
    }

    public void setWf_id(int wf_id) {
        this.wf_id = wf_id;
    }

    public List<PictureModel> getPicture() {
        return picture;
    }

    public void setPicture(List<PictureModel> picture) {
        this.picture = picture;
    }

    public List<TeacherClassifyModel> getTeacherClassify() {
        return teacherClassify;
    }

    public void setTeacherClassify(List<TeacherClassifyModel> teacherClassify) {
        this.teacherClassify = teacherClassify;
    }

    public int getCompany_duration() {
        return company_duration;
    }

    public void setCompany_duration(int company_duration) {
        this.company_duration = company_duration;
    }

    public int getCompany_price() {
        return company_price;
    }

    public void setCompany_price(int company_price) {
        this.company_price = company_price;
    }

    public int getShow_duration() {
        return show_duration;
    }

    public void setShow_duration(int show_duration) {
        this.show_duration = show_duration;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getServe_introduction() {
        return serve_introduction;
    }

    public void setServe_introduction(String serve_introduction) {
        this.serve_introduction = serve_introduction;
    }

    public int getPast_time() {
        return past_time;
    }

    public void setPast_time(int past_time) {
        this.past_time = past_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
