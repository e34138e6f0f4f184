/*
 * Contract for the xingzuo module. It supplies a FriendWeatherItem for a list, two layout ids with
 * bindListItem to fill a BaseViewHolder according to isTested, and entry points for opening module
 * pages, showing a test dialog, checking info and binding friends.
 */
package com.velviria.feelsowarm.service.xingzuo;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.bean.friend_weather.FriendWeatherItem;

import org.jetbrains.annotations.NotNull;

public interface XingZuoService {

    FriendWeatherItem getListItem();

    void friendWeather(Activity activity);

    void companyInfo(Activity activity, boolean isFormTest, String wfId);

    void goXingZuoModule(Context context);

    int getTestedLayoutId();

    int getUnTestedLayoutId();

    void bindListItem(@NotNull BaseViewHolder view, @NotNull MultiItemEntity data, boolean isTested);

    void showTestDialog(FragmentActivity holder);

    boolean checkInfo();

    /**
     * Reports its outcome through the Boolean callback rather than a return value, so the caller
     * must act on the result there.
     */
    void bindFriends(String toId,String target, String content, FragmentActivity fragmentActivity, BaseCallBack<Boolean> baseCallBack);
}
