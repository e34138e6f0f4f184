package com.velviria.feelsowarm.service.pingli;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Judging ("评理": a question others vote and answer on), registered by the pingli module.
 */
public interface PingLiService {

    Class<? extends Fragment> getPingLiMainFragmentClass();

    void openPingliDetailActivity(Activity activity, int pingliId);

    void openPingliAnswerActivity(Activity activity, int answerId);

    /**
     * Opens the screen to publish a new question.
     */
    void releaseJudging(Activity activity);
}
