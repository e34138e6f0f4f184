/*
 * Binds companion list rows for a single layout, item type -3, from AccompanyListV2Model.ListBeanX
 * entries. Each bind builds the row's tag list once and caches it on the item. It then fills in
 * the name and signature, an age tag coloured and iconed by gender, an optional label image, the
 * price and order count, and a rounded avatar. Voice playback goes through the shared
 * ExoPlayerManager: each bind tells the manager which position now shows which URL and view, and a
 * tap records the layout position as the playing one before starting playback.
 */
package com.velviria.feelsowarm.accompany.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.model.AccompanyListV2Model;
import com.velviria.feelsowarm.accompany.util.TagBuilder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ExoPlayerManager;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PlayUtil;
import com.velviria.feelsowarm.base.view.AccompanyTagsView;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AccompanyItemListAdapter extends BaseMultiItemQuickAdapter<AccompanyListV2Model.ListBeanX, BaseViewHolder> {

    private static int itemSpacing;

    private int type;

    public AccompanyItemListAdapter(String type) {
        super(null);
        // The type string must parse as an integer, or Integer.valueOf throws
        // NumberFormatException; the parsed value is passed to TagBuilder.buildTags for every row.
        this.type = Integer.valueOf(type);
        itemSpacing = DensityUtil.dp2px(12);
        initItemTypes();
    }

    private void initItemTypes() {
        // Only type -3 is registered, so every entry must report item type -3 to get a layout.
        addItemType(-3, R.layout.accompany_item_main_list);
    }

    @Override protected void convert(BaseViewHolder holder, AccompanyListV2Model.ListBeanX item) {

        Context context = holder.itemView.getContext();

        LogPickHelper.setViewName(holder.itemView, "陪伴-陪伴师所有");
        // Tags are built once per item and stored on it, so rebinding a recycled row reuses them
        // instead of building them again.
        if (item.getItemAttrs() == null) {
            item.setItemAttrs(TagBuilder.buildTags(item.getAge(), -2, item.getTeacherClassify(), type, item.getCity()));
        }
        AccompanyTagsView view = holder.getView(R.id.accompany_item_main_list_tags);
        view.setItems(item.getItemAttrs());

        holder.setText(R.id.accompany_item_main_list_name, item.getUser_name());
        holder.setText(R.id.accompany_item_main_list_signature, item.getSignature());
        List<MultiTagsView.Tag> sexTags = new ArrayList<>();
        String age = String.format("%s后", item.getAge());
        Resources resources = BaseApplication.getApplication().getResources();

        // Gender 1 gets the blue tag with the male icon; any other value, including unknown ones,
        // gets the pink tag with the female icon.
        if (item.getGender() == 1) {
            sexTags.add(new MultiTagsView.Tag(1, age, Color.parseColor("#77B0F3"), 0, resources.getDrawable(R.drawable.base_user_male)));
        } else {
            sexTags.add(new MultiTagsView.Tag(1, age, Color.parseColor("#F19F9F"), 0, resources.getDrawable(R.drawable.base_user_female)));
        }
        MultiTagsView mMultiTagsView = holder.getView(R.id.accompany_gender_tag_view);
        mMultiTagsView.setItems(sexTags);

        boolean isEmpty = TextUtils.isEmpty(item.getLabel_url());
        // setGone with true shows the view, so the label image is visible only when its URL is
        // non-empty.
        holder.setGone(R.id.accompany_item_main_list_new_people, !isEmpty);
        if (!isEmpty) {
            ImageLoadUtils.load(holder.getView(R.id.accompany_item_main_list_new_people), item.getLabel_url());
        }
        holder.setText(R.id.accompany_item_main_list_price, String.format("%dN币", item.getPrice()));
        holder.setText(R.id.accompany_item_main_list_count, String.format("%d人下单 %s好评率", item.getHappy_num(), item.getHappy_rate()));

        ImageLoadUtils.loadRounded(holder.getView(R.id.accompany_item_main_list_img), item.getAvatar(), com.velviria.plat.base.R.drawable.base_default_user_circle, com.velviria.plat.base.R.drawable.base_default_user_circle, 90);

        ExoPlayerManager playerManager = ExoPlayerManager.getInstance(context);

        ImageView voiceView = holder.getView(R.id.accompany_item_main_list_voice);
        final String url = item.getVoice();
        // This runs on every bind so the manager can bring a recycled voice view in line with
        // whatever is playing at this position.
        playerManager.playAt(holder.getLayoutPosition(), url, voiceView);
        holder.getView(R.id.accompany_item_main_list_voice).setOnClickListener(v -> {
            // While PlayUtil reports toasts as enabled the tap is ignored entirely, with no
            // playback and no analytics event.
            if (PlayUtil.getInstance().isToastEnabled()) {
                return;
            }
            // The position is read at click time rather than captured at bind, so it stays correct
            // after rows move.
            playerManager.setPlayingPosition(holder.getLayoutPosition());
            playerManager.play(url, voiceView);
            MobclickAgent.onEvent(context, "V090_Accompany_Listen_Voice_click");
        });
    }




    public interface IClickListener {

        void clickMoreDispatch();
    }
}
