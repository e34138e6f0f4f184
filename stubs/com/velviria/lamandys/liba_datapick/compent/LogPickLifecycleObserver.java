// Stand-in for the maker's analytics library (not served): a screen that starts the analytics
// report of the user once the app is ready.
package com.velviria.lamandys.liba_datapick.compent;

public interface LogPickLifecycleObserver {

    void startAppLogPick();
}
