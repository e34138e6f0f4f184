package com.velviria.feelsowarm.database.entity.search;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import java.io.Serializable;

/**
 * A search keyword: one the user searched (history) or a hot one from the server.
 */
@Entity(tableName = "KEY_WORD_V2", indices = {@Index(value = "keyWord", unique = true)})
public class KeyWord implements Serializable {

    private static final long serialVersionUID = 1L;

    @PrimaryKey
    private Long id;
    private String keyWord;
    private boolean isHot;

    public KeyWord() {
    }

    public KeyWord(Long id, String keyWord, boolean isHot) {
        this.id = id;
        this.keyWord = keyWord;
        this.isHot = isHot;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }
}
