package com.velviria.feelsowarm.service.action;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;

/**
 * The item actions of ItemMoreDialog under the names the judging screens use: the "more" menu,
 * collect, comments, and the up/down vote on a view point (vote 1 support, -1 oppose).
 */
public class ItemActionHelper extends ItemMoreDialog {

    public static void showMoreDialog(Activity activity, PublicItemBaseModel item, boolean delete, Object tag, PublicItemClickListener callBack) {
        showItemMoreDialog(activity, item, delete, tag, callBack);
    }

    public static void showMoreDialog(Activity activity, PublicItemBaseModel item, boolean delete, boolean hideCollect, Object tag, PublicItemClickListener callBack) {
        showItemMoreDialog(activity, item, delete, hideCollect, tag, callBack);
    }

    /**
     * The comments of the view point.
     */
    public static void showMoreMenu(FragmentManager fragmentManager, ViewPointModel viewPoint) {
        showCommentDialog(fragmentManager, viewPoint);
    }

    public static void toggleCollect(Activity activity, PublicItemBaseModel item, View[] views) {
        ItemMoreDialog.toggleCollect(activity, item, null, views);
    }

    public static void vote(Activity activity, int vote, ViewPointModel viewPoint, Object extra, ImageView icon, TextView count) {
        voteViewPoint(activity, vote, viewPoint, extra, icon, count);
    }

    public static void updateVote(Activity activity, int vote, ViewPointModel viewPoint, Object extra, ImageView icon, TextView count) {
        voteViewPoint(activity, vote, viewPoint, extra, icon, count);
    }
}
