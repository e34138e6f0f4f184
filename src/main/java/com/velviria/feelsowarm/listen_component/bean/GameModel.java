package com.velviria.feelsowarm.listen_component.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a room's game menu. Built-in entries carry a drawable id in icon; entries from the
 * server carry an image address in ico and keep icon at -1.
 */
public class GameModel implements Serializable {

    private int id;
    private String name;
    /**
     * h5 (open content as a web page), dice, fist, share or shop.
     */
    private String type;
    private int icon = -1;
    private String ico;
    /**
     * Web page address for type h5.
     */
    private String content;
    @SerializedName(value = "event_id", alternate = {"eventId"})
    private String eventId;

    public GameModel() {
    }

    public GameModel(int id, String name, String type, int icon) {
        this(id, name, type, icon, null);
    }

    public GameModel(int id, String name, String type, int icon, String eventId) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.eventId = eventId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public String getIco() {
        return ico;
    }

    public String getContent() {
        return content;
    }

    public String getEventId() {
        return eventId;
    }
}
