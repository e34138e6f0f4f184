/*
 * Operations a main room screen offers its components on top of the two game action interfaces.
 * They cover access to the IM helper, showing and dismissing loading and error dialogs, image and
 * reward dialog triggers, and keyboard, role and service setup. A generic handleAction entry takes
 * an action name together with a parameter map.
 */
package com.velviria.feelsowarm.friends.interf;

import com.velviria.feelsowarm.base.bean.MicItemModel;
import com.velviria.feelsowarm.friends.model.FriendsDetailModel;
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum;
import com.velviria.feelsowarm.listen_component.interf.IGameAction;
import com.velviria.feelsowarm.listen_component.interf.IGameSaoLeiAction;
import com.velviria.feelsowarm.listen_component.util.ImHelper;

import java.util.List;
import java.util.Map;

public interface IMainAction extends IGameAction, IGameSaoLeiAction {
    ImHelper getImHelper();

    void showLoading(String msg);

    void showErrorDialog(String errorMsg);

    void dismissLoading();

    void dismissErrorDialog();

    void chooseImg();

    void showRewardDialog(FriendsDetailModel model, List<MicItemModel> micMembers);

    void enableKeyBoard(boolean enable);

    void setUserRole(FriendsRoleEnum role);

    void miniView();

    void bindService(FriendsDetailModel.DataBean dataBean, FriendsRoleEnum role);

    void handleAction(String action, Map<String, Object> map);

    void finishLiveNowForUser();
}
