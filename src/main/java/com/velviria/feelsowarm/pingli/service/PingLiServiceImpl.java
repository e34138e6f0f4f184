package com.velviria.feelsowarm.pingli.service;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velviria.feelsowarm.pingli.activity.PingliAnswerActivity;
import com.velviria.feelsowarm.pingli.activity.PingliDetailActivity;
import com.velviria.feelsowarm.pingli.activity.ReleasePingliActivity;
import com.velviria.feelsowarm.pingli.fragment.MainFragment;
import com.velviria.feelsowarm.service.pingli.PingLiService;

/**
 * 评理服务: the judgement home tab and the entries to a judgement, an answer and the publish form.
 */
public class PingLiServiceImpl implements PingLiService {

    @Override
    public Class<? extends Fragment> getPingLiMainFragmentClass() {
        return MainFragment.class;
    }

    @Override
    public void openPingliDetailActivity(Activity activity, int pingliId) {
        if (activity == null) {
            return;
        }
        PingliDetailActivity.start(activity, pingliId);
    }

    @Override
    public void openPingliAnswerActivity(Activity activity, int answerId) {
        if (activity == null) {
            return;
        }
        PingliAnswerActivity.start(activity, answerId);
    }

    @Override
    public void releaseJudging(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, ReleasePingliActivity.class));
    }
}
