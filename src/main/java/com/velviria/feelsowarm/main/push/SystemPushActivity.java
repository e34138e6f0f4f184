/*
 * Handles a notification click through a Umeng activity shrunk to a 1×1 window at the top-left
 * corner. onMessage parses the JSON "body" extra. When body.custom is "api", it flattens extra.val
 * into a string map and posts it to a main-thread handler, which starts MainActivity with the
 * values as extras. For any other tag, it dispatches extra's action and actioncontent through a
 * MessageDispatcher. Every path through onMessage finishes the activity in its finally block.
 */
package com.velviria.feelsowarm.main.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.core.action.messagehandle.MessageDispatcher;
import com.velviria.feelsowarm.main.MainActivity;
import com.velviria.push.core.PushManager;
import com.velviria.push.core.util.PushUtils;
import com.umeng.message.UmengNotifyClickActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oms.mmc.util.LogUtil;

import org.json.JSONObject;

public class SystemPushActivity extends UmengNotifyClickActivity {

    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        //设置高宽为1
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // Called once each time this click activity is created.
        PushUtils.onAppStart(this, true);

        // onMessage posts to this handler, so it must be created here before any message arrives.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Code 214 marks a message carrying the string map built in onMessage; other
                // messages are ignored.
                if (msg.what == 214 && msg.obj instanceof Map) {
                    Map model = (Map) msg.obj;
                    String systemType = (String) model.get("systemType");
                    String id = (String) model.get("id");
                    String skip_url = (String) model.get("skip_url");

                    // A missing systemType or id ends the flow without starting MainActivity,
                    // while skip_url may be null.
                    if (TextUtils.isEmpty(systemType) || TextUtils.isEmpty(id)) {
                        finish();
                        return;
                    }

                    Intent intent = new Intent(SystemPushActivity.this, MainActivity.class);
                    // MainActivity reads "system_push" as the marker and data1 to data3 as
                    // systemType, id and skip_url.
                    intent.putExtra("data", "system_push");
                    intent.putExtra("data1", systemType);
                    intent.putExtra("data2", id);
                    intent.putExtra("data3", skip_url);
                    startActivity(intent);
                    finish();
                }
            }
        };
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String message = intent.getStringExtra("body");
        LogUtil.log("SystemPushActivity", "body => " + message);
        try {
            // The expected shape is {"body":{"custom":"api"},"extra":{"val":{...}}}. A missing
            // body or extra throws NullPointerException, which is caught and printed before the
            // activity finishes.
            JSONObject jsonToObject = new JSONObject(message);
            JSONObject extra = jsonToObject.optJSONObject("extra");
            JSONObject body = jsonToObject.optJSONObject("body");
            String customTag = body.optString("custom", "");
            LogUtil.log("SystemPushActivity", "custom => " + customTag);
            if (TextUtils.equals("api", customTag)) {
                JSONObject vObj = extra.optJSONObject("val");
                Map<String, String> data = new HashMap<>();
                if (vObj != null && vObj.keys() != null) {
                    Iterator it = vObj.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        // getString coerces non-string values, so "id":7 arrives in the map as
                        // "7".
                        data.put(key, vObj.getString(key));
                    }
                }
                if (data.size() == 0) {
                    finish();
                } else {
                    // The finally block finishes the activity right after this post, so the
                    // handler runs while the activity is already finishing.
                    messageHandler.sendMessage(messageHandler.obtainMessage(214, data));
                }
            } else {
                String action = extra.optString("action");
                String content = extra.optString("actioncontent");
                // optString gives "" for a missing key, so a push lacking either field is dropped,
                // and the finally block still closes the activity.
                if (TextUtils.isEmpty(action) || TextUtils.isEmpty(content)) {
                    return;
                }
                MessageDispatcher messageDispatcher = new MessageDispatcher();
                messageDispatcher.setBizHandler(PushManager.getInstance().getBizHandler());
                messageDispatcher.setConfirmDownload(false);
                messageDispatcher.dispatchMessage(this, action, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}
