/*
 * Names the three dynamic content kinds, each paired with its lowercase string code.
 */
package com.velviria.feelsowarm.base.bean.dynamic;

public enum DynamicTypeEnum {
    IMAGE("image"),AUDIO("audio"),TEXT("text");

    private String value;

    DynamicTypeEnum(String value){
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
