/*
 * Shows assistant messages from the IM SDK as list rows in three layouts, picked by
 * AssistantModel's item type. Each row is built from the message's remote extension map:
 * image_url, title, sub_title, extra and systemType. Lobby rows build their name-plus-text span
 * once and cache it on the model. A click reads the extension again and hands the system type,
 * skip_url and id to MainService.operateIMMessage, which runs the action.
 */
package com.velviria.feelsowarm.message.assistant;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.util.ColorUtils;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.model.AssistantModel;
import com.velviria.feelsowarm.service.main.MainService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistantAdapter extends BaseMultiItemQuickAdapter<AssistantModel, BaseViewHolder> {

    /**
     * A weak reference, so the adapter does not keep the activity alive. activityRef.get() can
     * return null once the activity is gone, and that null is passed on to MainService.
     */
    private WeakReference<Activity> activityRef;

    /**
     * The corner radius is 5dp converted to pixels once, using the screen density; at density 3 it
     * is 15px.
     */
    private int imageRadius;

    public AssistantAdapter(Activity context) {
        super(new ArrayList<>());
        activityRef = new WeakReference<>(context);

        // Maps item types 0, 1 and 2 to their layouts. AssistantModel.getItemType picks the type,
        // and convert branches on the same numbers.
        addItemType(0, R.layout.message_wamer_item_image);
        addItemType(1, R.layout.message_wamer_item_evaluate);
        addItemType(2, R.layout.message_wamer_item_lobby_send);
        imageRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void convert(BaseViewHolder holder, AssistantModel item) {
        Map<String, Object> map = item.getMessage().getRemoteExtension();
        // Without an extension map the row has nothing to show, so it is collapsed and no other
        // view is bound.
        if(map == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        //重设间距
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets a 17dp top margin. The margin must be reset to 0 otherwise,
        // because a recycled holder keeps the margin from its last position.
        if(holder.getLayoutPosition() == 0) {
            lp.topMargin = DensityUtil.dp2px(17);
        } else {
            lp.topMargin = 0;
        }
        holder.itemView.setLayoutParams(lp);

        String imageUrl = (String) map.get("image_url");
        ImageView cover = holder.getView(R.id.message_warmer_cover);
        // Type 0 uses setGone, so a missing image collapses its space. The other types use
        // setVisible, which leaves the views INVISIBLE and keeps the layout height.
        if(item.getItemType() == 0) {
            if(TextUtils.isEmpty(imageUrl)) {
                holder.setGone(R.id.message_warmer_cover, false);
                holder.setGone(R.id.message_warmer_item_look, false);
            } else {
                holder.setGone(R.id.message_warmer_cover, true);
                holder.setGone(R.id.message_warmer_item_look, true);

                if(holder.getItemViewType() == 1) {
                    ImageLoadUtils.loadUserCircle(cover, imageUrl);
                } else {
                    ImageLoadUtils.loadRounded(cover, imageUrl, imageRadius);
                }
            }
        } else {
            if(TextUtils.isEmpty(imageUrl)) {
                holder.setVisible(R.id.message_warmer_cover, false);
                holder.setVisible(R.id.message_warmer_item_look, false);
            } else {
                holder.setVisible(R.id.message_warmer_cover, true);
                holder.setVisible(R.id.message_warmer_item_look, true);

                // View type 1 loads the image as a circular avatar; other types load it with
                // corners rounded to imageRadius.
                if(holder.getItemViewType() == 1) {
                    ImageLoadUtils.loadUserCircle(cover, imageUrl);
                } else {
                    ImageLoadUtils.loadRounded(cover, imageUrl, imageRadius);
                }
            }
        }

        String title = (String) map.get("title");
        // An empty or missing title hides the title view instead of showing blank text.
        if(TextUtils.isEmpty(title)) {
            holder.setVisible(R.id.message_warmer_title, false);
        } else {
            holder.setVisible(R.id.message_warmer_title, true);
            holder.setText(R.id.message_warmer_title, title);
        }

        String subTitle = (String) map.get("sub_title");
        if(TextUtils.isEmpty(subTitle)) {
            holder.setVisible(R.id.message_warmer_content, false);
        } else {
            holder.setVisible(R.id.message_warmer_content, true);

            // Lobby messages put the sender name from the extra JSON in front of the subtitle, in
            // the highlight colour. The span is stored on the model, so the JSON is parsed only on
            // the first bind.
            if(item.getItemType() == 2) {
                //大厅留言
                CharSequence other = item.getContentAndName();
                if(other == null) {
                    String userName = "";
                    Object extra = map.get("extra");
                    try {
                        // If extra is missing or not JSON, the JSONException is caught and
                        // userName stays "", so only the subtitle shows. A null extra becomes the
                        // string "null", which also fails here.
                        JSONObject jsonObject = new JSONObject(String.valueOf(extra));
                        userName = jsonObject.getString("user_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SpanUtils su = new SpanUtils();
                    other = su.append(userName).setForegroundColor(ColorUtils.getColor(R.color.base_common_color)).append(subTitle).create();
                    item.setContentAndName(other);
                }
                holder.setText(R.id.message_warmer_content, other);
            } else {
                holder.setText(R.id.message_warmer_content, subTitle);
            }
        }

        // Uses the SDK message timestamp, formatted to the minute.
        String createTime = DateUtils.formatDateTime(item.getMessage().getTime(), "yyyy-MM-dd HH:mm");
        holder.setText(R.id.message_warmer_item_create_time, createTime);

        Object systemType = map.get("systemType");
        // Rows without a systemType have no action. The listener is cleared explicitly because a
        // recycled view may still hold the previous row's listener.
        if(TextUtils.isEmpty((String) systemType)) {
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.itemView.setOnClickListener((v) -> {
            onModelClicked(item, v);
        });
    }

    private void onModelClicked(AssistantModel item, View v) {
        IMMessage message = item.getMessage();
        openSystemMessage(message);
    }

    /**
     * The extension is read again from the message at click time. The empty-systemType guard
     * repeats the check made in convert, so this method also works if called directly.
     */
    private void openSystemMessage(IMMessage message) {
        Map<String, Object> map = message.getRemoteExtension();
        String systemType = (String) map.get("systemType");
        String skipUrl = (String) map.get("skip_url");
        String id = (String) map.get("id");

        if(TextUtils.isEmpty(systemType)) {
            return;
        }

        // MainService is looked up by its simple name in the router. This assumes the main module
        // registered it before any click.
        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        mainService.operateIMMessage(activityRef.get(), systemType, skipUrl, id);
    }
}
