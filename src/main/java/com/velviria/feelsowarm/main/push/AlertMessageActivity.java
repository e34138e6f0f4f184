/*
 * Handles an alert push as an activity shrunk to a 1×1 window at the top-left corner. It parses
 * the intent's "data" string with Gson into a map and hands it to ActionRouter. A "logout"
 * systemType shows the title as a toast and dispatches a logout. Any other type passes its
 * systemType, skip_url and id through to the router.
 */
package com.velviria.feelsowarm.main.push;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.main.navigation.ActionRouter;

import java.util.Map;

public class AlertMessageActivity extends Activity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Together with the 1×1 size below, this keeps the activity's window practically invisible
		// while it routes the push.
		window.setGravity(Gravity.TOP | Gravity.LEFT);

		//设置高宽为1
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.height = 1;
		params.width = 1;
		window.setAttributes(params);

		// With no intent there is no payload to read, so the activity closes.
		if (getIntent() == null) {
			finish();
			return;
		}
		String data = getIntent().getStringExtra("data");
		handlePushData(data);
	}

	private void handlePushData(String data) {
		// Gson yields null here for a null or empty data string, and the activity then closes.
		Map<String, Object> systemGetMessageModel = GsonHolder.fromJson(data, Map.class);
		if (systemGetMessageModel == null) {
			finish();
			return;
		}
		if ("logout".equals(systemGetMessageModel.get("systemType").toString())) {
			ToastUtils.getInstance().show(this, systemGetMessageModel.get("title").toString());
			ActionRouter.dealAction(this, "logout", null, null);
		} else {
			String systemType;
			String skip_url;
			String id;
			// The casts fail when a value is not a string. Gson reads JSON numbers in an untyped
			// Map as Double, so an id of 5 arrives as 5.0 and the method returns without
			// dispatching.
			try {
				systemType = (String) systemGetMessageModel.get("systemType");
				skip_url = (String) systemGetMessageModel.get("skip_url");
				id = (String) systemGetMessageModel.get("id");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			ActionRouter.dealAction(this, systemType, skip_url, id);
		}
	}
}
