/*
 * Shows one private-message bar at a time and keeps a set of the bars that are still live. Each
 * call to show builds a new bar and flags every bar already in the set as cancelled. It then fills
 * in the bar's avatar, name and text, attaches it to the given view's window and adds it to the
 * set. The shared hide listener removes a bar from the set when that bar reports it was hidden.
 * Clicking a bar records the click, passes it to the caller's listener and then dismisses the bar.
 */
package com.velviria.feelsowarm.base.view.bar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.HashSet;
import java.util.Set;

/**
 * Describe:消息条管理
 * <p>
 */
public class PrivateMessageBarManager {
    private static PrivateMessageBarManager sInstance = new PrivateMessageBarManager();

    public static PrivateMessageBarManager getInstance() {
        return sInstance;
    }


    private PrivateMessageBarManager() {

    }

    /**
     * A single listener is shared by every bar. It keeps the set limited to bars whose hide has
     * not yet been reported.
     */
    private OnHideBarListener hideListener = new OnHideBarListener() {
        @Override
        public void onHide(PrivateMessageBar bar) {
            bars.remove(bar);
        }
    };

    private Set<PrivateMessageBar> bars = new HashSet<>();

    public void show(View resource, Object tag, String avatar, String name, String content, View.OnClickListener listener) {
        PrivateMessageBar bar = new PrivateMessageBar(resource.getContext());
        // The new bar is not in the set until the end of this method, so only the older bars get
        // flagged here.
        cancelAll();
        bar.setTag(tag);
        bar.getTvContent().setText(content);
        bar.getTvName().setText(name);
        ImageLoadUtils.load(resource.getContext(), bar.getIvAvatar(), avatar);
        bar.setHideBarListener(hideListener);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                // The caller's listener runs before dismiss, so it still sees the bar in its shown
                // state.
                listener.onClick(v);
                bar.dismiss();
            }
        });
        bar.show(resource);
        bars.add(bar);
    }

    /**
     * Flags each tracked bar but leaves it in the set. A bar leaves the set only through the hide
     * listener.
     */
    private void cancelAll() {
        if (!bars.isEmpty()) {
            for (PrivateMessageBar item : bars) {
                item.setCancel(true);
            }
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };
}
