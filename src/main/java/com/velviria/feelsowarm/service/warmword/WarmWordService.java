/*
 * Contract for sharing and opening warm word content, each reachable from a list item bean or from
 * its id, plus opening the warm word activity and handing out two Fragment classes for hosts.
 */
package com.velviria.feelsowarm.service.warmword;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.velviria.feelsowarm.base.bean.WarmWordListBean;

public interface WarmWordService {
    void shareWarmWord(Activity activity, WarmWordListBean.WarmRvListBean warmRvItem);

    void shareWarmWord(Activity activity, String id);

    void openWarmWordContentDetail(Activity activity, WarmWordListBean.WarmRvListBean warmRvItem);

    void openWarmWordContentDetail(Activity activity, String id);

    void showWarmWordActivity(Activity activity);

    Class<? extends Fragment> getContentDetailFragmentClass();

    Class<? extends Fragment> getWordMainFragmentClass();
}
