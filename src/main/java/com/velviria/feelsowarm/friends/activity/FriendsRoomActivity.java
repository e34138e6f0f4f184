/*
 * Hosts the friends room screen at router path /room. It fills its container layout with a
 * FriendsMainV2Fragment built from the launching intent's extras and passes activity results on to
 * that fragment. Enter and Back presses go to the fragment first, and the activity's default
 * handling runs only when the fragment does not consume them. The action bar is turned off.
 */
package com.velviria.feelsowarm.friends.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.luojilab.router.facade.annotation.RouteNode;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.friends.FriendsMainV2Fragment;
import com.velviria.feelsowarm.friends.R;

import oms.mmc.app.fragment.BaseFragment;

@RouteNode(path = "/room", desc = "交友厅房间")
public class FriendsRoomActivity extends BaseWarmFeelingActivity {
    /**
     * Assigned only in initViews, and read by onActivityResult and dispatchKeyEvent.
     */
    private FriendsMainV2Fragment fragment;

    @Override
    protected int getLayoutId() {
        return R.layout.base_container_layout;
    }

    @Override
    protected void initViews() {
        // The intent extras become the fragment's arguments, so whatever the caller put in the
        // launch intent reaches the fragment.
        fragment = (FriendsMainV2Fragment) Fragment.instantiate(getActivity(), FriendsMainV2Fragment.class.getName(), getIntent().getExtras());
        replaceFragment(R.id.base_container, fragment);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment gets every result, whatever the request code, after the activity's own
        // handling has run.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first event of an Enter or Back press (repeat count 0) is offered to the
        // fragment; held-key repeats and all other keys go straight to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (fragment instanceof BaseFragment) {
                boolean isConsumed = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Down and up events go to separate fragment hooks, and any other action
                    // leaves isConsumed false. Returning true when the fragment consumed the event
                    // skips the default handling, such as Back closing the screen.
                    isConsumed = fragment.onFragmentKeyDown(event.getKeyCode(), event);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    isConsumed = fragment.onFragmentKeyUp(event.getKeyCode(), event);
                }
                if (!isConsumed) {
                    return super.dispatchKeyEvent(event);
                } else {
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }
}
