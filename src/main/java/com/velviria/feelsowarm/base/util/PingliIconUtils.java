/*
 * Sets the up and down vote icons from a vote value. 1 shows the pressed up icon and -1 the
 * pressed down icon; any other value leaves both at their default drawables.
 */
package com.velviria.feelsowarm.base.util;

import android.widget.ImageView;

import com.velviria.plat.base.R;

public class PingliIconUtils {
    public static void setVoteIcons(int vote, ImageView upBtn, ImageView downBtn) {
        int upIcon = R.drawable.pingli_ic_up;
        int downIcon = R.drawable.pingli_ic_down;

        if (vote == 1) {
            upIcon = R.drawable.base_ic_u_pre;
        }
        if (vote == -1) {
            downIcon = R.drawable.base_ic_d_pre;
        }

        upBtn.setImageResource(upIcon);
        downBtn.setImageResource(downIcon);
    }
}
