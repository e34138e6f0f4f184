/*
 * Shows a mixed list in a RecyclerView, with one layout for each item type: live cards (type 6), a
 * top header view (type -4), room cards (type 13) and an empty-state card. setNewData puts a
 * DummyMultiItemEntity of type -4 at index 0 of every non-null list, so the header is always the
 * first row. onViewAttachedToWindow stretches the header and the empty card across both columns of
 * a staggered grid. Card clicks go to the PublicItemClickListener given to setItemClickListener.
 * The SVGA play flag is read by SvgaAnimatorHelper through isSvgaPlaying, and changing it notifies
 * the whole data set.
 */
package com.velviria.feelsowarm.listen.main;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.MultiEmptyModel;
import com.velviria.feelsowarm.base.callback.PublicItemClickListener;
import com.velviria.feelsowarm.base.util.DiscoverItemBinder;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.SvgaAnimatorHelper;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.view.ListenTopView;
import com.velviria.feelsowarm.listen_component.bean.DummyMultiItemEntity;
import com.velviria.feelsowarm.service.mine.MineService;

import java.lang.ref.WeakReference;
import java.util.List;

public class ListenAdapter extends BaseMultiItemQuickAdapter implements SvgaAnimatorHelper.ISvgaPlayState {

    /**
     * Held weakly so that the adapter does not keep the activity alive. get() can return null, and
     * that null is passed on as-is to DiscoverItemBinder and openUserInfoActivity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Starts true, so animations play from the first bind. Only setSvgaPlayState changes it.
     */
    private boolean svgaPlaying;
    private PublicItemClickListener itemClickListener;

    public void setItemClickListener(PublicItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public ListenAdapter(Activity activity) {
        // Starts with no items, and rows arrive only through setNewData or addData. Item types
        // must be registered before any bind happens.
        super(null);
        this.svgaPlaying = true;
        this.activityRef = new WeakReference<>(activity);
        initItemTypes();
        // Marks load-more as ended before any data exists.
        loadMoreEnd();
    }

    private void initItemTypes() {
        addItemType(6, R.layout.base_item_live);
        addItemType(-4, R.layout.listen_listen_top_view);
        addItemType(13, R.layout.base_item_datingroom);
        addItemType(MultiEmptyModel.ITEM_TYPE, R.layout.base_item_empty);
    }

    @Override
    public void setNewData(@Nullable List data) {
        // The header goes into the caller's list before the base class stores it. For example, a
        // list of 3 live items becomes 4 rows, with the header at position 0. A null list gets no
        // header.
        addDummyItem(data);
        super.setNewData(data);
    }

    private void addDummyItem(@Nullable List<MultiItemEntity> data) {
        if (data == null) { return; }
        // The list must be mutable, because add(0, ...) changes it in place.
        data.add(0, new DummyMultiItemEntity(-4));
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        // The header and the empty card get no click listener, so onItemClicked only ever sees
        // real cards.
        boolean isDummyOrEmpty = viewType == -4 || viewType == MultiEmptyModel.ITEM_TYPE;
        if (!isDummyOrEmpty) {
            holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
        }

        if (viewType == 6) {
            // Only live cards are tagged with a view name for LogPickHelper.
            LogPickHelper.setViewName(holder.itemView, "倾听-直播间");
        }
        return holder;
    }

    private void onItemClicked(BaseViewHolder holder, View view) {
        // setItemClickListener must be called before any click, otherwise itemClickListener
        // is null here.
        itemClickListener.onClick((MultiItemEntity) getItem(holder.getLayoutPosition()), 0);
    }

    protected void bindItem(BaseViewHolder helper, MultiItemEntity item) {
        int itemViewType = getItemViewType(helper.getLayoutPosition());

        switch (itemViewType) {
            case 6:
                bindLiveItem(helper, item);
                // Ties the people-count view's animation to this adapter's play flag, so
                // setSvgaPlayState can start or stop it.
                SvgaAnimatorHelper.bind(this, helper.getView(R.id.base_item_numberpeopleview));
                break;
            case -4:
                bindDummyItem(helper, item);
                break;
            case 13:
                DiscoverItemBinder.bindItem(activityRef.get(), helper, item);
                SvgaAnimatorHelper.bind(this, helper.getView(R.id.base_item_numberpeopleview));
                break;
            case MultiEmptyModel.ITEM_TYPE:
                MultiEmptyModel multiEmptyModel = (MultiEmptyModel) item;
                helper.setImageResource(R.id.base_wait_empty_img, multiEmptyModel.getResId());
                helper.setText(R.id.base_wait_empty_text, multiEmptyModel.getText());
                break;
        }
    }

    private void bindDummyItem(BaseViewHolder helper, MultiItemEntity item) {
        if (item instanceof DummyMultiItemEntity) {
            DummyMultiItemEntity dummyMultiItemEntity = (DummyMultiItemEntity) item;
            // refresh() runs only while isRefresh() is true, and hasRefresh() is called on the
            // same entity right after it.
            if (dummyMultiItemEntity.isRefresh()) {
                ((ListenTopView) helper.itemView).refresh();
                dummyMultiItemEntity.hasRefresh();
            }
        }
    }

    private void bindLiveItem(BaseViewHolder helper, MultiItemEntity entity) {
        // Throws ClassCastException if a type-6 item is not a LiveModel.
        LiveModel item = LiveModel.class.cast(entity);
        DiscoverItemBinder.bindLiveItem(helper, item.transToItemModel());
        // The listener is set again on every bind so that a recycled holder opens the profile of
        // the item it now shows, not the item it showed before.
        helper.getView(R.id.base_item_live_user_head).setOnClickListener(view -> onUserHeadClicked(item, view));
    }

    // 进入个人的主页
    private void onUserHeadClicked(LiveModel item, View view) {
        // The service is looked up by the simple class name on each click.
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        mineService.openUserInfoActivity(activityRef.get(), item.getUserId());
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindItem(holder, (MultiItemEntity) item);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final int type = holder.getItemViewType();
        // Only the header and the empty card span both columns. Cards keep the one-column layout
        // they get from the grid.
        if (type == -4 || type == MultiEmptyModel.ITEM_TYPE) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Every attach goes through onViewAttachedToWindow(BaseViewHolder), so the full-span rule is
        // applied each time a holder is attached.
        onViewAttachedToWindow((BaseViewHolder) holder);
    }

    @Override
    public void setSvgaPlayState(boolean isPlay) {
        // A repeated call with the same value returns early and skips the full
        // notifyDataSetChanged. For example, two visible events in a row rebind only once.
        if (isPlay == svgaPlaying) { return; }
        this.svgaPlaying = isPlay;
        notifyDataSetChanged();
    }

    @Override
    public boolean isSvgaPlaying() {
        return svgaPlaying;
    }
}
