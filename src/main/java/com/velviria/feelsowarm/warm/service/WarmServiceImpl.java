/*
 * WarmService implementation registered by WarmAppLike; it returns the page title from a string
 * resource and null for the fragment class.
 */
package com.velviria.feelsowarm.warm.service;

import android.content.Context;

import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.service.warm.WarmService;
import com.velviria.feelsowarm.warm.R;

public class WarmServiceImpl implements WarmService {

    @Override
    public String getMainPagerName(Context context) {
        return context.getString(R.string.warm_app_name);
    }

    @Override
    public Class<? extends BaseVpLazyFragment> getWarmFragmentClass() {
        // Callers get null here, so no fragment class is supplied by this service.
        return null;
    }

}
