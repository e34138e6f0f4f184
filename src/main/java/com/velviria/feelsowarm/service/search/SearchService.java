package com.velviria.feelsowarm.service.search;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;

/**
 * Search, registered by the search module.
 */
public interface SearchService {

    Class<? extends BaseWarmFeelingFragment> getSearchFragmentClass();
}
