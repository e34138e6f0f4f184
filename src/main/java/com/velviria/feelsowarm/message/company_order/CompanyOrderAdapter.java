/*
 * Binds each order-notice chat message to one list row, using the message's remote extension for
 * the title, subtitle and image, and the message time for the timestamp. A message with no
 * extension keeps its row but hides it. The first row gets an extra top margin so the list starts
 * below the header.
 */
package com.velviria.feelsowarm.message.company_order;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.message.R;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.Map;

public class CompanyOrderAdapter extends BaseQuickAdapter<IMMessage, BaseViewHolder> {
    public CompanyOrderAdapter() {
        super(R.layout.message_company_order_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, IMMessage item) {
        // Rows whose message has no remote extension are set to GONE rather than removed, so the
        // adapter's item count still includes them.
        Map<String, Object> extension = item.getRemoteExtension();
        if (extension == null) {
            helper.itemView.setVisibility(View.GONE);
            return;
        }

        // Views are recycled, so a row hidden for an earlier message must be made visible again
        // here.
        helper.itemView.setVisibility(View.VISIBLE);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) helper.itemView.getLayoutParams();
        // Only the row at layout position 0 gets the 17dp top margin; every other row resets it to
        // 0 so a recycled first-row view does not keep the gap.
        if (helper.getLayoutPosition() == 0) {
            params.topMargin = DensityUtil.dp2px(17);
        } else {
            params.topMargin = 0;
        }
        helper.itemView.setLayoutParams(params);

        String title = (String) extension.get("title");
        // setGone shows the view only when the value is non-empty, so a missing title or subtitle
        // collapses its line instead of leaving a blank gap.
        helper.setGone(R.id.message_company_order_item_title, !TextUtils.isEmpty(title));
        helper.setText(R.id.message_company_order_item_title, title);

        String content = (String) extension.get("sub_title");
        helper.setGone(R.id.message_company_order_item_content, !TextUtils.isEmpty(content));
        helper.setText(R.id.message_company_order_item_content, content);
        helper.setText(R.id.message_company_order_item_time, DateUtils.formatDateTime(item.getTime(), "yyyy-MM-dd HH:mm"));
        ImageLoadUtils.load(helper.getView(R.id.message_company_order_item_img), extension.get("image_url"));
    }
}
