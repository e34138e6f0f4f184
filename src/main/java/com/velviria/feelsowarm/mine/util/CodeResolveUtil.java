/*
 * Parses a scanned code string into either a web address or a type-and-payload pair. Getters
 * return null for any part that is not found.
 */
package com.velviria.feelsowarm.mine.util;

import android.text.TextUtils;

/**
 * Title: 通过二维码分享解析 <p>
 */
public class CodeResolveUtil {

    private String webUrl;
    private String type;
    private String data;


    public CodeResolveUtil() {
    }


    /**
     * A code starting with "http" sets only webUrl. "user#42" gives type "user" and data "42".
     * "a#b#c" splits only at the first '#', giving data "b#c". "user#" gives empty data. An empty
     * code, or one with no '#', leaves all fields null.
     */
    public static CodeResolveUtil resolve(String code) {
        CodeResolveUtil ju = new CodeResolveUtil();
        if (!TextUtils.isEmpty(code)) {
            if (code.startsWith("http")) {
                ju.setWebUrl(code);
            } else {
                int index;
                index = code.indexOf('#');
                if (index != -1) {
                    ju.setType(code.substring(0, index));
                    index++;
                    if (code.length() >= index) {
                        ju.setData(code.substring(index));
                    }
                }
            }
        }
        return ju;
    }

    public CodeResolveUtil setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getType() {
        return type;
    }


    private CodeResolveUtil setType(String type) {
        this.type = type;
        return this;
    }

    public String getData() {
        return data;
    }


    private CodeResolveUtil setData(String data) {
        this.data = data;
        return this;
    }
}
