/*
 * Lists recorded replays in one of three modes fixed at construction. Mode 0 shows a publish
 * action on each row, mode 1 shows the review status, and any other value shows how many people
 * listened. In mode 0, tapping the status opens a confirmation dialog. Its OK button passes the
 * row's current item to the callback set through setCallback. Every row also shows the theme, a
 * formatted duration and the cover image.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.alert.AccompanyCloseTipsDialog;
import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.ReplayListModel;

import java.util.Locale;

public class ReplayItemAdapter extends BaseQuickAdapter<ReplayListModel.ListBean, BaseViewHolder> {

    private int          mode;
    private int          color;
    /**
     * Built once in the constructor with the common color and reused for every rejected row, so
     * binds do not rebuild the span.
     */
    private CharSequence rejectedText;

    public ReplayItemAdapter(int mode) {
        super(R.layout.mine_replay_item);
        this.mode = mode;
        color = ColorUtils.getColor(R.color.base_common_color);
        rejectedText = new SpanUtils().append("审核不通过").setForegroundColor(color).create();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int layoutResId) {
        BaseViewHolder helper = super.onCreateDefViewHolder(parent, layoutResId);
        // Status setup is done once per holder at creation, not in convert; outside mode 0 the
        // background is dropped and no listener is set, so the status is plain text.
        if (mode != 0) {
            helper.getView(R.id.mine_replay_item_status).setBackground(null);
        } else {
            helper.getView(R.id.mine_replay_item_status).setOnClickListener((view) -> onPublishClick(helper, view));
        }
        return helper;
    }

    private void onPublishClick(BaseViewHolder holder, View view) {
        new AccompanyCloseTipsDialog(holder.itemView.getContext())
                .setContent("审核通过后将在回放列表中呈现")
                .setTexts("确认发布提交审核？", "再想想", "提交审核")
                .setOkCallback((value) -> onConfirmResult(holder, value)).showDialog();
    }

    private void onConfirmResult(BaseViewHolder holder, Boolean value) {
        // With no callback set, confirming the dialog does nothing.
        if (callback != null) {
            // The layout position is read when OK is pressed, so the item reported is whatever row
            // the holder shows at that moment.
            callback.call(getItem(holder.getLayoutPosition()));
        }
    }

    private BaseCallBack<ReplayListModel.ListBean> callback;

    public void setCallback(BaseCallBack<ReplayListModel.ListBean> callback) {
        this.callback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, ReplayListModel.ListBean item) {
        // Mode 0 always shows the publish label, mode 1 maps the check status, and any other mode
        // shows the listen count.
        helper.setText(R.id.mine_replay_item_status, (mode == 0 ? "发布"
                : (mode == 1 ? statusText(item.getIs_check()) : listenedText(item.getListened_num()))));
        helper.setText(R.id.mine_replay_item_title, item.getTheme());
        helper.setText(R.id.mine_replay_item_duration, formatDuration(item.getRecord_at()));
        ImageLoadUtils.load(helper.getView(R.id.mine_replay_item_img), (Object) item.getImage_url());
    }

    private CharSequence statusText(String status) {
        // Only "yes" and "refuse" produce a label; any other value, null included, gives empty
        // text.
        if ("yes".equals(status)) {
            return "审核中";
        } else if ("refuse".equals(status)) {
            return rejectedText;
        }
        return "";
    }

    private CharSequence listenedText(int listenedNum) {
        return new SpanUtils().append(String.valueOf(listenedNum)).setForegroundColor(color).append("人听过").create();
    }

    private String formatDuration(int durationInSeconds) {
        // Seconds split into parts: 3725 gives hour 1, minute 62 % 60 = 2 and second 5, shown as
        // "01:02:05"; 125 gives hour 0 and is shown as "02:05".
        int hour   = durationInSeconds / 3600;
        int minute = (durationInSeconds / 60) % 60;
        int second = durationInSeconds % 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    public boolean removeItem(ReplayListModel.ListBean item) {
        // indexOf matches by equals; when the item is absent the list is left as it is and false
        // is returned.
        int index = getData().indexOf(item);
        if (index != -1) {
            remove(index);
            return true;
        }
        return false;
    }
}
