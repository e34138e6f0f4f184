package com.velviria.feelsowarm.service.helper;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;

/**
 * The item actions of ItemMoreDialog under the names the list screens use: open, "more" menu,
 * praise, comments.
 */
public class ItemActionHelper extends ItemMoreDialog {

    public static void openDetail(Activity activity, PublicItemBaseModel item) {
        openItemDetail(activity, item);
    }

    public static void showMore(Activity activity, PublicItemBaseModel item, PublicItemClickListener callBack) {
        showItemMoreDialog(activity, item, false, activity.getClass().getSimpleName(), callBack);
    }

    public static void handleItemClick(Activity activity, PublicItemBaseModel item, boolean delete, boolean hideCollect, Object tag, PublicItemClickListener callBack) {
        showItemMoreDialog(activity, item, delete, hideCollect, tag, callBack);
    }

    public static void praise(Activity activity, PublicItemBaseModel item, Object extra, Object... views) {
        praiseIfAllowed(activity, item, extra, views);
    }

    public static void handleItemAction(Activity activity, PublicItemBaseModel item, Object extra, Object... views) {
        praiseIfAllowed(activity, item, extra, views);
    }

    public static void showComments(FragmentManager fragmentManager, PublicItemBaseModel item) {
        showCommentDialog(fragmentManager, item);
    }

    public static void showItemDialog(FragmentManager fragmentManager, PublicItemBaseModel item) {
        showCommentDialog(fragmentManager, item);
    }
}
