/*
 * Holds one scrolling text item: its content, an optional gift name, free-form string params and
 * layout values. init measures the texts with a Paint and stores the widths. Callers then read
 * getContentWidth and getTotalWidth, move the item by setting offsetX, and mark it done with
 * setFinish.
 */
package com.velviria.feelsowarm.listen_component.bean;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BaseDanmu {
    private String content;
    private String giftName;

    private Map<String, String> params = new HashMap<>();
    private float contentWidth;   //文字的宽度
    private float totalWidth;  //弹幕的总长度


    private float offsetX;  //横向的偏移量

    private boolean isUsed; //是否已使用
    private boolean isFinish;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    /**
     * Stores value under key, replacing any earlier value for that key, and returns this so
     * several put calls can be chained.
     */
    public BaseDanmu put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String get(String key) {
        return params.get(key);
    }


    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Must run before getContentWidth or getTotalWidth return anything but zero. An empty text
     * adds no width: content measuring 100px, no gift name and gap 20 give a totalWidth of 120.
     * contentWidth is only reassigned when content is non-empty, so an empty content keeps
     * whatever width was stored before.
     */
    public void init(Paint paint, int gap) {
        String content = getContent();
        if (!TextUtils.isEmpty(content)) {
            contentWidth = paint.measureText(content);
        }

        float giftWidth = 0F;
        String giftName = getGiftName();
        if (!TextUtils.isEmpty(giftName)) {
            giftWidth = paint.measureText(giftName);
        }
        totalWidth = contentWidth + giftWidth + gap;

    }


    public float getContentWidth() {
        return contentWidth;
    }


    public float getTotalWidth() {
        return totalWidth;
    }


    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }


}
