// Stand-in for the maker's analytics library (not served): click hook; see AutoDataTracker.
package com.velviria.lamandys.liba_datapick;

import android.view.View;

public class AutoTrackHelper {

    public static void trackViewOnClick(View view) {
        AutoDataTracker.trackViewOnClick(view);
    }
}
