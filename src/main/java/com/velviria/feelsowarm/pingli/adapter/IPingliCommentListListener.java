/*
 * Callbacks from a comment row: a tap with its numeric id, and vote taps with the comment plus the
 * icon and count views to update.
 */
package com.velviria.feelsowarm.pingli.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.DetailModel.ViewPointModel;

public interface IPingliCommentListListener {
    void onItemClick(View view, int id);
    void upClick(ViewPointModel model, ImageView upIcon, TextView upNum);
    void downClick(ViewPointModel model,ImageView downIcon, TextView downNum);
}
