package oms.mmc.app.core;

import android.os.Bundle;

/**
 * Activity events a hosting activity forwards to its fragment (WebBrowserActivity,
 * MMCPayActivity): back presses, refresh, restart and state restore.
 */
public interface ActivityLifeCallback {

    /**
     * @return true when the fragment consumed the back press
     */
    boolean onBackPressed();

    void reloadUrl();

    void onRestart();

    void onRestoreInstanceState(Bundle savedInstanceState);
}
