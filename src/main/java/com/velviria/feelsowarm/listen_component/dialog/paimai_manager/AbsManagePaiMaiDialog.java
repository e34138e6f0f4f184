/*
 * Abstract base for the mic-position management dialog. Subclasses supply the role callback and a
 * way to retitle the queue tab, and notifyItemAction passes an item action and its extra
 * parameters to the inherited notifyItemClick.
 */
package com.velviria.feelsowarm.listen_component.dialog.paimai_manager;

import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;

/**
 * 交友房-》麦位管理对话框
 */
public abstract class AbsManagePaiMaiDialog extends BaseGestureFragmentDialog {

    abstract public CallBack getCallBack();

    public void notifyItemAction(PublicItemBaseModel model, int action, Object... params) {
        notifyItemClick(model, action, params);
    }

    public abstract void setPaiMaiTabTitle(String title);

    public  interface CallBack {
        void call(int role);
    }
}
