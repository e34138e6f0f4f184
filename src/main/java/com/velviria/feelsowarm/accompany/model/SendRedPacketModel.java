/*
 * Holds one red packet record together with a result code and message. It implements Parcelable so
 * it can be passed through Intents and Bundles. The field order in writeToParcel and in the Parcel
 * constructor must match exactly, because a Parcel is read back by position. CREATOR is the entry
 * point Android uses to rebuild instances. getRed_packet_id and setRed_packet_id are aliases for
 * packet_id.
 */
package com.velviria.feelsowarm.accompany.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SendRedPacketModel implements Parcelable {

    /**
     * code and msg hold a result code and message next to the packet fields.
     */
    private int code;
    private int obj_id;
    private String obj_type;
    /**
     * packet_id is reachable through two getter/setter pairs: the Packet_id pair and the
     * Red_packet_id pair.
     */
    private String packet_id;
    private String id;
    private String user_id;
    /**
     * Amount kept as a string; nothing here parses it.
     */
    private String coin;
    private String word;
    private String packet_type;
    private String to_user_id;
    private int number;
    private String status;
    private String received_at;
    private String created_at;
    private String deleted_at;
    private String updated_at;
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Alias of getPacket_id; both read the same field.
     */
    public String getRed_packet_id() {
        return packet_id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getObj_id() {
        return obj_id;
    }

    public void setObj_id(int obj_id) {
        this.obj_id = obj_id;
    }

    public String getObj_type() {
        return obj_type;
    }

    public void setObj_type(String obj_type) {
        this.obj_type = obj_type;
    }

    public String getPacket_id() {
        return packet_id;
    }

    public void setPacket_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPacket_type() {
        return packet_type;
    }

    public void setPacket_type(String packet_type) {
        this.packet_type = packet_type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Alias of setPacket_id; both write packet_id.
     */
    public void setRed_packet_id(String packet_id) {
        this.packet_id = packet_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReceived_at() {
        return received_at;
    }

    public void setReceived_at(String received_at) {
        this.received_at = received_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * Leaves every field at its default: the ints at 0 and the strings at null.
     */
    public SendRedPacketModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeInt(this.obj_id);
        dest.writeString(this.obj_type);
        dest.writeString(this.packet_id);
        dest.writeString(this.id);
        dest.writeString(this.user_id);
        dest.writeString(this.coin);
        dest.writeString(this.word);
        dest.writeString(this.packet_type);
        dest.writeString(this.to_user_id);
        dest.writeInt(this.number);
        dest.writeString(this.status);
        dest.writeString(this.received_at);
        dest.writeString(this.created_at);
        dest.writeString(this.deleted_at);
        dest.writeString(this.updated_at);
        dest.writeString(this.msg);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; it is called by
     * CREATOR.
     */
    protected SendRedPacketModel(Parcel in) {
        this.code = in.readInt();
        this.obj_id = in.readInt();
        this.obj_type = in.readString();
        this.packet_id = in.readString();
        this.id = in.readString();
        this.user_id = in.readString();
        this.coin = in.readString();
        this.word = in.readString();
        this.packet_type = in.readString();
        this.to_user_id = in.readString();
        this.number = in.readInt();
        this.status = in.readString();
        this.received_at = in.readString();
        this.created_at = in.readString();
        this.deleted_at = in.readString();
        this.updated_at = in.readString();
        this.msg = in.readString();
    }

    /**
     * Parcelable requires a public static field named exactly CREATOR.
     */
    public static final Creator<SendRedPacketModel> CREATOR = new Creator<SendRedPacketModel>() {
        @Override
        public SendRedPacketModel createFromParcel(Parcel source) {
            return new SendRedPacketModel(source);
        }

        @Override
        public SendRedPacketModel[] newArray(int size) {
            return new SendRedPacketModel[size];
        }
    };
}
