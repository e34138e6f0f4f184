/*
 * Base for discovery pager fragments: requires click handling and gives empty defaults for the
 * view-finding and content-binding hooks.
 */
package com.velviria.feelsowarm.discover.fragment;

import android.view.View;

import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;

public abstract class BaseDiscoverVpFragment extends BaseVpLazyFragment implements View.OnClickListener{

    @Override
    public void onFindViews(View rootView) {

    }

    @Override
    public void onBindContent() {

    }
}
