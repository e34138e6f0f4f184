/*
 * A FragmentActivity that reports its own lifecycle to a private LifecycleManager. For create,
 * start, resume, pause, stop and destroy, each override lets super run first and then calls the
 * matching notify method.
 */
package oms.mmc.permissionshelper.lifecycle.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import oms.mmc.permissionshelper.lifecycle.lifecycle.LifecycleManager;

public class LifecycleActivity extends FragmentActivity {

    /**
     * Created with the activity and never exposed or reassigned here, so only this class drives
     * it.
     */
    private LifecycleManager dispatcher = new LifecycleManager();

    /**
     * Notifies after super.onCreate, so listeners see an activity whose base creation has
     * finished.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dispatcher != null) {
            dispatcher.notifyCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (dispatcher != null) {
            dispatcher.notifyStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dispatcher != null) {
            dispatcher.notifyResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dispatcher != null) {
            dispatcher.notifyPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dispatcher != null) {
            dispatcher.notifyStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dispatcher != null) {
            dispatcher.notifyDestroy();
        }
    }

}
