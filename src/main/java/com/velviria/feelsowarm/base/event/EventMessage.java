package com.velviria.feelsowarm.base.event;

import java.util.HashMap;
import java.util.Map;

/**
 * The app-wide EventBus message. code (or type) says what happened; the other fields carry what
 * the receivers of that code read: who sent it, the item it is about and its data.
 */
public class EventMessage {

    private int code;
    private String key;
    private Object data;
    private Object sender;
    private Object extra;
    private String content;
    private Object message;
    private Object value;
    private String userId;
    private String targetId;
    private String itemId;
    private Object id;
    private int objType;
    private final Map<String, Object> params = new HashMap<>();

    public EventMessage() {
    }

    public EventMessage(int code) {
        this.code = code;
    }

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The type is the code under another name.
     */
    public int getType() {
        return code;
    }

    public void setType(int type) {
        this.code = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getSender() {
        return sender;
    }

    public void setSender(Object sender) {
        this.sender = sender;
    }

    /**
     * The source is the sender under another name.
     */
    public Object getSource() {
        return sender;
    }

    public void setSource(Object source) {
        this.sender = source;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * A named value put with put(name, value).
     */
    public Object getExtra(String name) {
        return params.get(name);
    }

    public Object getParam(String name) {
        return params.get(name);
    }

    public EventMessage put(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Object getMessage() {
        return message;
    }

    /**
     * text, payload and count read message, data and extra.
     */
    public Object getText() {
        return message;
    }

    public Object getPayload() {
        return data;
    }

    public Object getCount() {
        return extra;
    }

    public void setCount(Object count) {
        this.extra = count;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    /**
     * The tag and the action are the key under other names.
     */
    public Object getTag() {
        return key;
    }

    public void setTag(Object tag) {
        this.key = tag == null ? null : String.valueOf(tag);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getAction() {
        return key;
    }

    public void setAction(String action) {
        this.key = action;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    @Override
    public String toString() {
        return "EventMessage{code=" + code + ", key=" + key + ", data=" + data + "}";
    }
}
