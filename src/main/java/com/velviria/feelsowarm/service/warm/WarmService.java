/*
 * Supplies a page name for a Context and the BaseVpLazyFragment subclass for the warm page.
 */
package com.velviria.feelsowarm.service.warm;

import android.content.Context;

import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;

public interface WarmService {
    String getMainPagerName(Context context);

    Class<? extends BaseVpLazyFragment> getWarmFragmentClass();
}
