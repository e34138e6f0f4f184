/*
 * Tells other modules, through SearchService, which fragment class shows the search screen;
 * SearchAppLike registers this provider with the router.
 */
package com.velviria.feelsowarm.search.provider;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.search.fragment.MainFragment;
import com.velviria.feelsowarm.service.search.SearchService;

public class SearchServiceImpl implements SearchService {
    @Override
    public Class<? extends BaseWarmFeelingFragment> getSearchFragmentClass() {
        return MainFragment.class;
    }
}
