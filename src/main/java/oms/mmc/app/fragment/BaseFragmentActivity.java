/*
 * Base activity that shares the same delegate as BaseFragment for events and analytics sessions,
 * and tracks the BaseFragments it places so key presses reach the most recent one first. onCreate
 * binds the delegate to this activity and sets up push. Each resume/pause opens and closes a
 * session; when shouldAutoTrack is overridden to return false, a page named by getLocalClassName
 * is also started and ended. replaceFragment keeps fragmentStack in step with the container, and
 * onKeyDown consults its top entry before default handling.
 */
package oms.mmc.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Stack;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.core.BaseUIDelegate;
import oms.mmc.app.core.BaseUIInterface;
import oms.mmc.tools.UmengAgent;
import oms.mmc.versionhelper.HelperRegistry;

public class BaseFragmentActivity extends FragmentActivity implements BaseUIInterface {

    BaseUIDelegate coreHelper = new BaseUIDelegate();
    /**
     * Holds only fragments placed through replaceFragment; the top entry is the one that receives
     * key-down events.
     */
    private Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coreHelper.setActivity(this);
        UmengAgent.initPush(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // shouldAutoTrack returns true here, so by default only the session is paused; page end is
        // added for subclasses that return false.
        if (shouldAutoTrack()) {
            coreHelper.pauseSession();
        } else {
            coreHelper.pageEnd(getLocalClassName());
            coreHelper.pauseSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldAutoTrack()) {
            coreHelper.resumeSession();
        } else {
            coreHelper.pageStart(getLocalClassName());
            coreHelper.resumeSession();
        }
    }

    @Override
    public void onEvent(Object eventId) {
        coreHelper.onEvent(eventId);
    }

    @Override
    public void onEvent(Object eventId, HashMap<String, String> params) {
        coreHelper.onEvent(eventId, params);
    }

    @Override
    public void onEvent(Object eventId, String tag) {
        coreHelper.onEvent(eventId, tag);
    }

    public void replaceFragment(int id, Fragment fragment) {
        // commit only schedules the transaction, so findFragmentById still returns the fragment
        // currently in the container, the one being replaced. Example: A in the container, replace
        // with B: stack [A] loses A, then gets B, leaving [B]. If that fragment is null or not on
        // the stack, remove changes nothing.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(id, fragment);
        ft.commit();
        fragmentStack.remove(getSupportFragmentManager().findFragmentById(id));
        if (fragment instanceof BaseFragment) {
            fragmentStack.push((BaseFragment) fragment);
        }
    }


    protected boolean dispatchFragmentKeyDown(int keyCode, KeyEvent event) {
        // With nothing on the stack the key is left to the activity's default handling.
        if (fragmentStack == null || fragmentStack.size() == 0) {
            return false;
        }
        BaseFragment f = fragmentStack.peek();
        if (f == null) {
            return false;
        }
        return f.onFragmentKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result from the top fragment consumes the key; otherwise the normal activity
        // behaviour, such as back handling, runs.
        if (!dispatchFragmentKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public MMCApplication getMMCApplication() {
        return coreHelper.getMMCApplication();
    }

    @Override
    public HelperRegistry getVersionHelper() {
        return coreHelper.getVersionHelper();
    }

    public boolean shouldAutoTrack() {
        return true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
