/*
 * Gives AppCompat screens Umeng page and session tracking by passing lifecycle and event calls to
 * a BaseUIDelegate. onCreate binds the delegate to this activity and starts push, then each
 * onResume and onPause bracket the visible period. Subclasses whose fragments report their own
 * pages override isPageTrackedByFragment, so that only the session is tracked here.
 */
package oms.mmc.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;

import oms.mmc.app.core.BaseUIDelegate;
import oms.mmc.app.core.BaseUIInterface;
import oms.mmc.tools.UmengAgent;
import oms.mmc.versionhelper.HelperRegistry;

public class BaseActionBarActivity extends AppCompatActivity implements BaseUIInterface {
    /**
     * Created with the activity, but it cannot be used for session calls until onCreate has set
     * its activity.
     */
    BaseUIDelegate delegate = new BaseUIDelegate();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        delegate.setActivity(this);
        UmengAgent.initPush(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported before the session pause, the reverse of onResume's
        // start-then-resume order.
        if(isPageTrackedByFragment()){
            delegate.pauseSession();
        }else{
            delegate.pageEnd(getLocalClassName());
            delegate.pauseSession();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isPageTrackedByFragment()){
            delegate.resumeSession();
        }else{
            delegate.pageStart(getLocalClassName());
            delegate.resumeSession();
        }
    }

    /**
     * Returns false, so by default the activity reports its own page under its local class name.
     */
    public boolean isPageTrackedByFragment(){
        return false;
    }


    @Override
    public void onEvent(Object obj){
        delegate.onEvent(obj);
    }

    @Override
    public void onEvent(Object obj, HashMap<String, String> attr) {
        delegate.onEvent(obj, attr);
    }

    @Override
    public void onEvent(Object obj, String label) {
        delegate.onEvent(obj, label);
    }

    @Override
    public MMCApplication getMMCApplication() {
        return delegate.getMMCApplication();
    }

    @Override
    public HelperRegistry getVersionHelper() {
        return delegate.getVersionHelper();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
