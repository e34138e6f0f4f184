/*
 * Base fragment that passes page timing and event reporting to a BaseUIDelegate and reports its
 * lifecycle and visibility changes to AutoDataTracker. onCreate binds the delegate to the host
 * activity, so delegate calls made before onCreate have no activity to work with. Page timing is
 * bracketed by visibility: onResume and being shown start a page named by getPageName, while
 * onPause and being hidden end it.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.HashMap;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.core.BaseUIDelegate;
import oms.mmc.app.core.BaseUIInterface;
import oms.mmc.versionhelper.HelperRegistry;

public class BaseFragment extends Fragment implements BaseUIInterface {


    /**
     * One delegate per fragment; it gets its activity in onCreate and serves the event,
     * application and version-helper calls below.
     */
    BaseUIDelegate coreHelper = new BaseUIDelegate();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coreHelper.setActivity(getActivity());
    }

    @Override
    @AutoDataInstrumented
    public void onDestroy() {
        AutoDataTracker.onFragmentDestroy(this);
        super.onDestroy();
    }

    @Override
    @AutoDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        AutoDataTracker.onFragmentHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
        // hide/show within a running activity is treated like pause/resume, so a page shown with
        // hide/show transactions is still timed under the same name.
        if (hidden) {
            coreHelper.pageEnd(getPageName());
        } else {
            coreHelper.pageStart(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        coreHelper.pageEnd(getPageName());
    }

    @Override
    @AutoDataInstrumented
    public void onResume() {
        AutoDataTracker.onFragmentResume(this);
        super.onResume();
        coreHelper.pageStart(getPageName());
    }

    /**
     * Subclasses override this to report a different page name; by default a subclass such as
     * WebBrowserFragment reports "WebBrowserFragment".
     */
    public String getPageName() {
        return getClass().getSimpleName();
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

    public View findView(int id) {
        // getView is null before onCreateView has returned a view and after the view is destroyed,
        // so callers get null rather than an exception.
        if (getView() == null) {
            return null;
        }
        return getView().findViewById(id);
    }

    @Override
    public MMCApplication getMMCApplication() {
        return coreHelper.getMMCApplication();
    }

    @Override
    public HelperRegistry getVersionHelper() {
        return coreHelper.getVersionHelper();
    }

    /**
     * The default leaves the key unconsumed; BaseFragmentActivity calls onFragmentKeyDown on its
     * top fragment, and returning true there stops the activity's own handling.
     */
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onFragmentKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    @AutoDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoDataTracker.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @AutoDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoDataTracker.onFragmentVisibleHintChanged(this, isVisibleToUser);
    }
}
