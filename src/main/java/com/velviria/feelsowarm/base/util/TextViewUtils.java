/*
 * Binds texts to views by index. Views with a matching text become visible, extra views are
 * hidden, and extra texts are ignored; for example, three views and two texts hide the third view.
 */
package com.velviria.feelsowarm.base.util;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public class TextViewUtils {

	public static void bindTexts(List<TextView> tvs, List<String> texts) {
		if (texts == null || tvs == null) {
			return;
		}

		for (int i = 0; i < tvs.size(); i++) {
			if (i < texts.size()) {
				tvs.get(i).setVisibility(View.VISIBLE);
				tvs.get(i).setText(texts.get(i));
			} else {
				tvs.get(i).setVisibility(View.GONE);
			}
		}
	}

}
