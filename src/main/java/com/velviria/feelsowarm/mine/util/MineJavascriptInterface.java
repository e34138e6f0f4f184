/*
 * Gives a web page the content string passed in at construction. getHtmlString wraps it in a JSON
 * object under "content" and returns it through callJs, together with the page's msg, the value 1
 * and the marker "notEmpty".
 */
package com.velviria.feelsowarm.mine.util;

import android.app.Activity;
import android.webkit.WebView;

import oms.mmc.web.JsCallJavaHandler;
import oms.mmc.web.WebIntentParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MineJavascriptInterface extends JsCallJavaHandler {

    private String content;

    public MineJavascriptInterface(Activity activity, Class<?> cls, WebView webView, WebIntentParams paramsBean, String content) {
        super(activity, cls, webView, paramsBean);
        this.content = content;
    }

    public void getHtmlString(String msg) {
        JSONObject response = new JSONObject();
        try {
            // With a null content, JSONObject.put removes the key, so the page then receives an
            // empty object.
            response.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs(webView, msg, 1, response, "notEmpty");
    }

    private void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
