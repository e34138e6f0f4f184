/*
 * A support Fragment that forwards attach, start, stop, destroy and detach to a
 * FragmentLifecycleDispatcher after super runs. It also reports destroy, resume, hidden changes,
 * visibility hints and view creation to AutoDataTracker. Subclasses register listeners through
 * getDispatcher; PermissionDelegateFragment uses the attach event to delay work until it can
 * request permissions.
 */
package oms.mmc.permissionshelper.lifecycle.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import oms.mmc.permissionshelper.lifecycle.lifecycle.FragmentLifecycleDispatcher;

public class LifecycleFragment extends Fragment {

    private FragmentLifecycleDispatcher dispatcher;

    public LifecycleFragment() {
        this(new FragmentLifecycleDispatcher());
    }

    /**
     * Android recreates fragments through the no-argument constructor, so a dispatcher passed here
     * is replaced by a fresh one after recreation; lint flags such constructors.
     */
    @SuppressLint("ValidFragment")
    public LifecycleFragment(FragmentLifecycleDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Creates a dispatcher if none is set, for example when null was passed in; until then the
     * notify calls below are skipped.
     */
    public FragmentLifecycleDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new FragmentLifecycleDispatcher();
        }
        return dispatcher;
    }

    /**
     * Fires after super.onAttach, so the fragment has its host and listeners can call
     * requestPermissions.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (dispatcher != null) {
            dispatcher.notifyAttach();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dispatcher != null) {
            dispatcher.notifyStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dispatcher != null) {
            dispatcher.notifyStop();
        }
    }

    @Override
    @AutoDataInstrumented
    public void onDestroy() {
        // Here the tracker call comes before super, unlike the other tracked callbacks, which call
        // super first.
        AutoDataTracker.trackDestroy(this);
        super.onDestroy();
        if (dispatcher != null) {
            dispatcher.notifyDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (dispatcher != null) {
            dispatcher.notifyDetach();
        }
    }

    @Override
    @AutoDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AutoDataTracker.trackHiddenChanged(this, hidden);
    }

    @Override
    @AutoDataInstrumented
    public void onResume() {
        super.onResume();
        AutoDataTracker.trackResume(this);
    }

    @AutoDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoDataTracker.trackUserVisibleHint(this, isVisibleToUser);
    }

    @AutoDataInstrumented
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoDataTracker.trackViewCreated(this, view, savedInstanceState);
    }
}
