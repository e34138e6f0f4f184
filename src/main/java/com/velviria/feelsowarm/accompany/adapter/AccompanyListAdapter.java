/*
 * Feeds a list whose first row is a top header (type -4) and whose remaining rows are companion
 * cards (type -3). setNewData inserts a DummyMultiItemEntity at index 0 of the caller's list
 * before handing it to the base adapter, and convert dispatches on view type to bindItem or
 * bindTopView. The header view is refreshed only while its dummy entity reports isRefresh, and its
 * "more" tap is routed to whichever IClickListener the host has set. Voice playback on the cards
 * is shared through AccompanyPlayerManager, which is given the bound position, URL and the three
 * related views on every bind.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model;
import com.velviria.feelsowarm.accompany.util.AccompanyPlayerManager;
import com.velviria.feelsowarm.accompany.util.TagBuilder;
import com.velviria.feelsowarm.accompany.widget.AccompanyTopView;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PlayUtil;
import com.velviria.feelsowarm.base.view.AccompanyTagsView;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.listen_component.bean.DummyMultiItemEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AccompanyListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private static int itemSpacing;

    /**
     * Optional; onMoreClick does nothing while it is null.
     */
    IClickListener clickListener;
    private int type;

    public AccompanyListAdapter(String type) {
        super(null);
        // Same parse rule as the other list adapter: a non-numeric string throws
        // NumberFormatException here.
        this.type = Integer.valueOf(type);
        itemSpacing = DensityUtil.dp2px(12);
        initItemTypes();
    }

    private void initItemTypes() {
        // Type -4 matches the dummy added by insertTopDummy; cards use -3.
        addItemType(-4, R.layout.accompany_top_view);
        addItemType(-3, R.layout.accompany_item_main_list_new);
    }


    private void bindItem(BaseViewHolder holder, AccompanyListV2Model.ListBeanX item) {

        Context context = holder.itemView.getContext();

        // The extra true argument selects a TagBuilder overload; the result is cached on the item
        // so later binds skip the build.
        if (item.getItemAttrs() == null) {
            item.setItemAttrs(TagBuilder.buildTags(item.getAge(), -2, item.getTeacherClassify(), type, item.getCity(), true));
        }
        LogPickHelper.setViewName(holder.itemView, "陪伴-陪伴师所有");

        AccompanyTagsView view = holder.getView(R.id.accompany_item_main_list_tags);
        view.setItems(item.getItemAttrs());

        holder.setText(R.id.accompany_item_main_list_name, item.getUser_name());
        // Visibility is set in both branches because a recycled holder keeps the previous row's
        // state.
        if (!TextUtils.isEmpty(item.getSignature())) {
            holder.getView(R.id.accompany_item_main_list_signature).setVisibility(View.VISIBLE);
            holder.setText(R.id.accompany_item_main_list_signature, item.getSignature());
        } else {
            holder.getView(R.id.accompany_item_main_list_signature).setVisibility(View.GONE);
        }
        // The online icon and text show only for the exact status "normal"; null or any other
        // value hides both.
        if (TextUtils.equals(item.getServer_status(), "normal")) {
            holder.getView(R.id.accompany_item_main_list_online_iv).setVisibility(View.VISIBLE);
            holder.getView(R.id.accompany_item_main_list_online_tv).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.accompany_item_main_list_online_iv).setVisibility(View.GONE);
            holder.getView(R.id.accompany_item_main_list_online_tv).setVisibility(View.GONE);
        }
        List<MultiTagsView.Tag> sexTags = new ArrayList<>();
        String age = String.format("%s后", item.getAge());
        Resources resources = BaseApplication.getApplication().getResources();
        if (item.getGender() == 1) {
            sexTags.add(new MultiTagsView.Tag(1, age, Color.parseColor("#77B0F3"), 0, resources.getDrawable(R.drawable.base_user_male)));
        } else {
            sexTags.add(new MultiTagsView.Tag(1, age, Color.parseColor("#F19F9F"), 0, resources.getDrawable(R.drawable.base_user_female)));
        }
        MultiTagsView mMultiTagsView = holder.getView(R.id.accompany_gender_tag_view);
        mMultiTagsView.setItems(sexTags);

        boolean isEmpty = TextUtils.isEmpty(item.getLabel_url());
        holder.setGone(R.id.accompany_item_main_list_new_people, !isEmpty);
        if (!isEmpty) {
            ImageLoadUtils.load(holder.getView(R.id.accompany_item_main_list_new_people), item.getLabel_url());
        }

        ImageLoadUtils.load(holder.getView(R.id.accompany_item_main_iv_bg), (Object) item.getPic_url());

        // The duration comes from the text after the URL's last '='. For example, a URL ending in
        // "?d=15" shows "15" followed by a mark, and a URL with no '=' shows an empty string.
        // getVoice must not return null here.
        if (item.getVoice().contains("=")){

            holder.setText(R.id.accompany_item_voice_time,String.format("%s‘",item.getVoice().substring(item.getVoice().lastIndexOf("=") + 1)));
        }else{
            holder.setText(R.id.accompany_item_voice_time,"");
        }

        AccompanyPlayerManager playerManager = AccompanyPlayerManager.getInstance(context);

        ImageView voiceView = holder.getView(R.id.accompany_item_main_list_voice);
        ImageView stopImageView = holder.getView(R.id.accompany_item_stop_svg);
        SVGAImageView svgaImageView = holder.getView(R.id.accompany_item_svg);
        final String url = item.getVoice();
        // refreshItem lets the manager restore the playing or stopped look on a recycled row.
        playerManager.refreshItem(holder.getLayoutPosition(), url, voiceView, svgaImageView,stopImageView);
        voiceView.setOnClickListener(v -> {
            if (PlayUtil.getInstance().isToastEnabled()) {
                return;
            }
            // The position is read at tap time, and play gets both animation views so the manager
            // can switch between them.
            playerManager.setPlayingId(holder.getLayoutPosition());
            playerManager.play(url, voiceView, svgaImageView,stopImageView);
            MobclickAgent.onEvent(context, "V090_Accompany_Listen_Voice_click");
        });
    }

    @Override protected void convert(BaseViewHolder holder, MultiItemEntity item) {

        // Switches on the view type at the holder's position, so the cast to ListBeanX relies on
        // type -3 rows holding that class.
        switch (getItemViewType(holder.getLayoutPosition())) {

            case -3:
                bindItem(holder, (AccompanyListV2Model.ListBeanX) item);
                break;
            case -4:
                bindTopView(holder, item);
                break;
        }
    }

    private void bindTopView(BaseViewHolder holder, MultiItemEntity item) {
        // Header binding is skipped for any other entity class.
        if (item instanceof DummyMultiItemEntity) {
            DummyMultiItemEntity itemEntity = (DummyMultiItemEntity) item;
            // The refresh and listener hookup run only while isRefresh returns true; hasRefresh is
            // called on the same entity right after them.
            if (itemEntity.isRefresh()) {
                ((AccompanyTopView) holder.itemView).refresh();
                ((AccompanyTopView) holder.itemView).setTopDispatchListener(this::onMoreClick);
                itemEntity.hasRefresh();
            }
        }
    }

    private void onMoreClick() {
        if (clickListener != null) {
            clickListener.clickMoreDispatch();
        }
    }

    public void setClickListener(IClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void setNewData(@Nullable List<MultiItemEntity> list) {
        insertTopDummy(list);
        super.setNewData(list);
    }

    private void insertTopDummy(@Nullable List<MultiItemEntity> list) {
        // A null list gets no header, and the base adapter then receives null.
        if (list == null) {
            return;
        }
        DummyMultiItemEntity dummyItem = new DummyMultiItemEntity(-4);
        list.add(0, dummyItem);
    }

    public interface IClickListener {

        void clickMoreDispatch();
    }
}
