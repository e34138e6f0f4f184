/*
 * Opens either the live screen or the replay screen through LiveNavigator, chosen by the "islive_"
 * extra, and closes itself once that screen's fragment is destroyed. start packs the three extras
 * that initListeners reads back. initListeners opens the navigator first, then looks up the
 * fragment by its class-name tag and registers this activity as the fragment's lifecycle observer,
 * so the fragment's ON_DESTROY triggers finish().
 */
package com.velviria.feelsowarm.listen.ui;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.navigation.LiveNavigator;
import com.velviria.feelsowarm.listen.live.LiveFragment;
import com.velviria.feelsowarm.listen.replay.RePlayFragment;

public class LiveReplayActivity extends BaseWarmFeelingActivity implements LifecycleObserver {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_replay;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initListeners() {
        boolean isLive = getIntent().getBooleanExtra("islive_", false);
        // Missing extras default to false for both flags and 0 for the channel.
        LiveNavigator.open(this, isLive, getIntent().getIntExtra("channelId_", 0), getIntent().getBooleanExtra("needInBack_", false));
        observeFragmentLifecycle(isLive);
    }

    /**
     * Fires when the observed fragment reaches ON_DESTROY, not when this activity does.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onFragmentDestroy() {
        finish();
    }

    private void observeFragmentLifecycle(boolean isLive) {
        String fragmentTag = null;
        if (isLive) {
            fragmentTag = LiveFragment.class.getName();
        } else {
            fragmentTag = RePlayFragment.class.getName();
        }
        if (!TextUtils.isEmpty(fragmentTag)) {
            // If no fragment carries that tag yet, no observer is added here, and the fragment's
            // destruction will not finish this activity.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null) {
                fragment.getLifecycle().addObserver(this);
            }
        }
    }

    public static void start(Activity context, boolean isLive, int channelId, boolean needInBack) {
        Intent intent = new Intent(context, LiveReplayActivity.class);
        intent.putExtra("islive_", isLive).putExtra("channelId_", channelId).putExtra("needInBack_", needInBack);
        context.startActivity(intent);
    }
}
