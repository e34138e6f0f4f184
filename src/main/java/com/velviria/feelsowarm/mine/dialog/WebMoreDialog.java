/*
 * Bottom-sheet style dialog that lists MoreJsModel entries and hands the tapped one to an optional
 * callback. The list is given through the constructor and shown by a WebMoreAdapter in a vertical
 * RecyclerView. A tap on a row reports that row's model and then closes the dialog, while the
 * cancel view only closes it. setBackgroundAttrs makes the window fill the screen and anchors it
 * to the bottom.
 */
package com.velviria.feelsowarm.mine.dialog;

import android.annotation.SuppressLint;
import android.support.v4.app.BaseDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.WebMoreAdapter;
import com.velviria.feelsowarm.mine.model.MoreJsModel;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.List;

public class WebMoreDialog extends BaseDialogFragment {

    protected WebMoreAdapter adapter;
    protected TextView cancelView;
    private List<MoreJsModel> models;
    private BaseCallBack<MoreJsModel> callBack;

    public WebMoreDialog() {
    }

    /**
     * Keeps a reference to the caller's list rather than a copy. Both the adapter and the click
     * handler read this same list.
     */
    @SuppressLint("ValidFragment")
    public WebMoreDialog(List<MoreJsModel> models) {
        super(false);
        this.models = models;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_dialog_web_more;
    }

    @Override
    protected void initViews(View view) {

        cancelView = view.findViewById(R.id.mine_dialog_web_more_cancel);
        cancelView.setOnClickListener(this);

        RecyclerView listView = view.findViewById(R.id.mine_dialog_web_more_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WebMoreAdapter();

        adapter.setNewData(models);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The model is looked up by position in the constructor's list, not taken from the
                // adapter. This only works while that list matches the adapter's rows in order.
                MoreJsModel model = models.get(position);
                // The callback is optional. The dialog is dismissed whether or not one was set.
                if (callBack != null) {
                    callBack.call(model);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void setBackgroundAttrs() {
        Window window = getDialog().getWindow();
        // Without a window, the background and layout attributes are left at their defaults.
        if (window == null) {
            return;
        }

        window.setBackgroundDrawableResource(com.velviria.plat.base.R.color.base_dialog_bg_color);
        WindowManager.LayoutParams params = window.getAttributes();
        // Gravity BOTTOM together with MATCH_PARENT width and height makes the window cover the
        // screen. The themed background colour fills the area around the list.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        AutoDataTracker.onViewClick(v);
        dismiss();
    }

    /**
     * The callback is read only when a row is tapped, so it can be set before or after the dialog
     * is shown.
     */
    public void setCallBack(BaseCallBack<MoreJsModel> callBack) {
        this.callBack = callBack;
    }
}
