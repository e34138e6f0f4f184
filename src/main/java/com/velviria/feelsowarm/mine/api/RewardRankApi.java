package com.velviria.feelsowarm.mine.api;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.mine.model.RewardRankAvatarModel;

/**
 * The reward rank of a user (who gave the user the most coins), for the avatars shown on the Me
 * page and on a user's home. The request carries the caller's tag, so OkGo can cancel it.
 */
public class RewardRankApi {

    /**
     * The givers of userId's rewards, best first.
     */
    public static void requestRewardRankAvatars(Context context, Object tag, String userId, JsonStreamCallback<RewardRankAvatarModel> callback) {
        OkGo.<RewardRankAvatarModel>get(HttpApi.getApiUrl("/ncoin/reward/rank/user"))
                .tag(tag)
                .params("obj_uid", userId == null ? "" : userId)
                .params("platform", "Android")
                .execute(callback);
    }

    public static void getRewardRank(Context context, Object tag, String userId, JsonStreamCallback<RewardRankAvatarModel> callback) {
        requestRewardRankAvatars(context, tag, userId, callback);
    }
}
