/*
 * Binds the same viewpoint row layout as FavPingliAdapter through a quick-adapter holder, reaching
 * views by id instead of through holder fields. convert fills content, user name, signature, vote
 * counts and avatar for one item and wires the same listener codes: 0 for the row, 13 and 14 for
 * the up and down icons, and 1 for the more icon. Unlike FavPingliAdapter, it does not set the
 * vote icon state.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.CollectListModel;

public class FavPingliNewAdapter extends BaseFavNewAdapter<CollectListModel.ListBean> {

    public FavPingliNewAdapter() {
        super(R.layout.mine_fav_pingli_viewpoint_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, CollectListModel.ListBean data) {
        holder.setText(R.id.mine_pingli_viewpoint_title, data.getContent())
                .setText(R.id.mine_pingli_viewpoint_username, data.getUserName())
                .setText(R.id.mine_pingli_viewpoint_userdes, data.getSignature())
                .setText(R.id.mine_pingli_viewpoint_up_num, String.valueOf(data.getSupportNum()))
                .setText(R.id.mine_pingli_viewpoint_down_num, String.valueOf(data.getOpposeNum()));
        ImageLoadUtils.loadUserCircle(holder.getView(R.id.mine_pingli_viewpoint_usericon), data.getAvatar());

        holder.itemView.setOnClickListener(view -> onItemClick(data, view));
        // The clicked view passed on here is the up icon itself, so the extras keep
        // FavPingliAdapter's order: icon first, then the count view.
        holder.setOnClickListener(R.id.mine_pingli_viewpoint_up, view -> onUpClick(data, holder, view));
        holder.setOnClickListener(R.id.mine_pingli_viewpoint_down, view -> onDownClick(data, holder, view));
        holder.setOnClickListener(R.id.mine_pingli_viewpoint_more, view -> onMoreClick(data, view));
    }

    private void onItemClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 0, new Object[0]);
    }

    private void onUpClick(CollectListModel.ListBean data, BaseViewHolder holder, View view) {
        getListener().onClick(data, 13, new Object[]{
                view, holder.getView(R.id.mine_pingli_viewpoint_up_num)
        });
    }

    private void onDownClick(CollectListModel.ListBean data, BaseViewHolder holder, View view) {
        getListener().onClick(data, 14, new Object[]{
                view, holder.getView(R.id.mine_pingli_viewpoint_down_num)
        });
    }

    private void onMoreClick(CollectListModel.ListBean data, View view) {
        getListener().onClick(data, 1, new Object[0]);
    }
}
