/*
 * Gives empty bodies for each lifecycle callback so a subclass overrides only what it needs, as
 * the attach listener in PermissionDelegateFragment does.
 */
package oms.mmc.permissionshelper.lifecycle.adapter;

import oms.mmc.permissionshelper.lifecycle.listener.FragmentLifecycleListener;

public class EmptyLifecycleListener implements FragmentLifecycleListener {

    @Override
    public void onAttach() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onDetach() {

    }

}
