/*
 * Renders a live chat message list in which each ChatModel picks one of six row layouts by its
 * item type. onCreateDefViewHolder wires the click and long-click targets once per holder and then
 * calls the onBindItem hook. convert fills the name and avatar of every non-empty row and then
 * branches on the message's own type: text, image and tip are handled here, and any other type
 * goes to convertExtra, which subclasses can override along with resolveTextColor. The message's
 * remote extension map drives most choices, such as crowns, arrow icons, inline images and user
 * tags.
 */
package com.velviria.feelsowarm.listen_component.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.ui.ScalableImageSpan;
import com.velviria.feelsowarm.base.util.ClipboardUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.ChatModel;
import com.velviria.feelsowarm.listen_component.util.GameAnimHelper;
import com.velviria.feelsowarm.listen_component.util.UserTagHelper;
import com.velviria.feelsowarm.service.mine.MineService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

/**
 * 聊天的适配器封装, 显示聊天基础样式
 */
public class BaseChatAdapter extends BaseMultiItemQuickAdapter<ChatModel, BaseViewHolder> {
    /**
     * Passed to UserTagHelper.bindUserTags on every bind and changed only through setMode.
     */
    private int mode = 0;
    /**
     * Set in the constructor to 0x80ffffff, which is white with alpha 0x80, about half opacity. It
     * is protected so subclasses can read it, for example in resolveTextColor.
     */
    protected int defaultTextColor;

    public BaseChatAdapter() {
        // Starts with an empty backing list and maps each ChatModel type constant to its layout,
        // so a model's getItemType selects the row layout.
        super(new ArrayList<>());
        addItemType(ChatModel.TYPE_NORMAL, R.layout.accompany_item_live_chat_normal);
        addItemType(ChatModel.TYPE_IMAGE, R.layout.accompany_item_live_chat_img);
        addItemType(ChatModel.TYPE_TIPS, R.layout.accompany_item_live_chat_tips);
        addItemType(ChatModel.TYPE_GAME, R.layout.accompany_item_live_chat_game);
        addItemType(ChatModel.TYPE_COMPANY_INITIATE, R.layout.accompany_item_live_chat_company_initiate);
        addItemType(ChatModel.TYPE_EMPTY, R.layout.accompany_item_live_chat_empty);
        defaultTextColor = 0x80ffffff;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Any exception while inflating or wiring falls back to the empty layout, so one failing
        // row type does not abort list creation. That fallback holder gets no listeners and no
        // onBindItem call.
        try {
            BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
            // Every row type reports clicks and long clicks on the avatar through the library's
            // child click callbacks on the adapter.
            holder.addOnClickListener(R.id.accompany_item_live_chat_user_head);
            holder.addOnLongClickListener(R.id.accompany_item_live_chat_user_head);
            switch (viewType) {
                case ChatModel.TYPE_NORMAL:
                    // Long-press copy is wired only on plain text rows.
                    bindLongClick(holder, holder.getView(R.id.accompany_item_live_chat_content));
                    holder.addOnClickListener(R.id.accompany_item_live_chat_content);
                    LogPickHelper.registerView(holder.getView(R.id.accompany_item_live_chat_content));
                    break;
                case ChatModel.TYPE_COMPANY_INITIATE:
                    // Company initiate rows report clicks on the whole content container instead
                    // of on the text view.
                    holder.addOnClickListener(R.id.accompany_item_live_chat_content_container);
                    break;
            }
            // Hook for subclasses to add wiring once per holder, after the base listeners are
            // attached and before the holder is returned.
            onBindItem(holder, viewType);
            return holder;
        } catch (Exception e) {
            e.printStackTrace();
            return createBaseViewHolder(parent, R.layout.accompany_item_live_chat_empty);
        }
    }

    private void bindLongClick(BaseViewHolder holder, TextView tvContent) {
        if (holder == null) return;
        // The listener looks up the item by layout position at press time, so a reused holder does
        // not need a new listener when it shows another row.
        tvContent.setOnLongClickListener(v -> handleLongClick(holder, tvContent, v));
    }

    private boolean handleLongClick(BaseViewHolder holder, TextView tvContent, View v) {
        // Returns true only when the text was copied, which consumes the long press. Rows whose
        // extension has isStopInteraction, or an actionType other than normal, return false so the
        // press is not consumed.
        ChatModel item = getItem(holder.getLayoutPosition());
        if (item == null || item.getMessage() == null) return false;
        Map<String, Object> map = item.getMessage().getRemoteExtension();
        if (map.containsKey("isStopInteraction")) return false;
        // Example: an actionType of normal copies, lottery returns false, and no actionType key at
        // all copies.
        if (map.containsKey("actionType")
                && !TextUtils.equals("normal", map.get("actionType").toString()))
            return false;
        return ClipboardUtils.copyText("live", tvContent.getText().toString().trim());
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatModel item) {
        // Empty rows are left as inflated and return before any message field is read.
        if (item.getItemType() == ChatModel.TYPE_EMPTY) return;
        // The cast needs the row to be inflated inside an Activity; convertImage passes that
        // Activity on to the image viewer.
        Activity activity = (Activity) holder.itemView.getContext();
        Map<String, Object> map = item.getMessage().getRemoteExtension();

        UserAvatarView userAvatarView = holder.getView(R.id.accompany_item_live_chat_user_head);
        holder.setText(R.id.accompany_item_live_chat_user_name, item.getNickName());
        // Name and avatar are bound outside the try below, so a failure here propagates instead of
        // being printed like a failure in the per-type binding.
        setAvatar(item.getAvatar().toString(), map, userAvatarView);

        try {
            // Branches on the message's type, not the row's item type; convertExtra in the default
            // branch then switches on the holder's view type.
            switch (item.getMessage().getMsgType()) {
                case text:
                    holder.setText(R.id.accompany_item_live_chat_content, item.getMessage().getContent());
                    // The color is resolved before any spans are appended and applied at the end,
                    // after the arrow. The second argument is the raw actionType entry and may be
                    // null.
                    int customTextColor = resolveTextColor(item, map.get("actionType"));
                    // Starts an asynchronous icon load; the icon is appended later only if this
                    // TextView still carries the same url tag.
                    loadImageSpan(holder.getView(R.id.accompany_item_live_chat_content), map);
                    TextView tvContent = holder.getView(R.id.accompany_item_live_chat_content);
                    // The instanceof test keeps a non-String actionType from throwing here; a
                    // missing key skips the arrow.
                    if (map.containsKey("actionType") && map.get("actionType") instanceof String) {
                        boolean isLottery = "lottery".equals((String) map.get("actionType"));
                        boolean isWeb = "web".equals((String) map.get("actionType"));
                        //为抽奖/网页类型的消息加上箭头图标
                        if (isLottery || isWeb) {
                            if (arrowSpan == null) {
                                ScalableImageSpan span = new ScalableImageSpan(tvContent.getContext(), BitmapFactory.decodeResource(tvContent.getResources(), R.drawable.ic_lottery_arrow));
                                arrowSpan = new SpannableString("-");
                                arrowSpan.setSpan(span, 0, arrowSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                tvContent.append(" ");
                            }
                            tvContent.append(arrowSpan);
                        }
                    }
                    holder.setTextColor(R.id.accompany_item_live_chat_content, customTextColor);
                    break;
                case image:
                    convertImage(holder, item, activity);
                    break;
                case tip:
                    convertTip(holder, map);
                    break;
                default:
                    convertExtra(item, holder, map);
                    break;
            }

            // Tags are bound after the content for every message type; an exception in any branch
            // above skips the tags for that row.
            UserTagHelper.bindUserTags(holder, map, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arrow span for lottery and web messages, built lazily in convert and then reused by every
     * later row, so the arrow bitmap is decoded once per adapter.
     */
    SpannableString arrowSpan;

    /**
     * 获取文字颜色
     */
    protected int resolveTextColor(ChatModel item, Object data) {
        // The base version ignores data and returns the model's own color.
        return item.getTextColor();
    }

    /**
     * Empty by default; called once per created holder with the raw view type.
     */
    protected void onBindItem(BaseViewHolder holder, int viewType) {
    }

    /**
     * 额外数据处理
     *
     * @return 是否被处理, 是的话父类调用不处理
     */
    protected boolean convertExtra(ChatModel item, BaseViewHolder holder, Map<String, Object> map) {
        // Returns true for game and company initiate rows and false for any other type, leaving
        // that row's content as it was. convert does not use the return value.
        switch (holder.getItemViewType()) {
            case ChatModel.TYPE_GAME:
                GameAnimHelper.showGameResult(holder.getView(R.id.accompany_item_live_chat_svga), map, item);
                return true;
            case ChatModel.TYPE_COMPANY_INITIATE:
                Object desc = map.get("acc_company_link_introduction");
                // With no acc_company_link_introduction entry a fixed welcome line is shown; any
                // other value, even an empty string, is shown through toString.
                if (desc == null) {
                    holder.setText(R.id.accompany_item_live_chat_tip_desc, "欢迎大家下单我的陪伴，温暖世界温暖你");
                } else {
                    holder.setText(R.id.accompany_item_live_chat_tip_desc, desc.toString());
                }
                return true;
        }
        return false;
    }

    private void setAvatar(String avatar, Map<String, Object> map, UserAvatarView user_head) {
        // Does nothing when map is null; otherwise crown_day defaults to 0 and headWearUrl to an
        // empty string before both go to the avatar view with the url.
        int crown = 0;
        if (map != null) {
            if (map.get("crown_day") != null) {
                // The entry must be boxed as an Integer for this cast; another number type throws
                // ClassCastException.
                crown = (int) map.get("crown_day");
            }

            Object headWearUrl = map.get("headWearUrl");
            user_head.setAvatarCrownUrl(avatar, crown, headWearUrl != null ? headWearUrl.toString() : "");
        }
    }

    protected void convertTip(BaseViewHolder holder, Map<String, Object> map) {
        // Only announcement tips are filled: the title becomes 主题： followed by data1 when present,
        // and the description is data when present. Any other actionType, or a missing or empty
        // one, leaves the tip views unchanged.
        if (!map.containsKey("actionType")) return;
        // The cast requires a String; another type throws ClassCastException, which convert
        // catches.
        String actionType = (String) map.get("actionType");
        if (TextUtils.isEmpty(actionType)) return;
        if (TextUtils.equals("announcement", actionType)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("主题：");
            if (map.containsKey("data1")) {
                builder.append(map.get("data1").toString());
            }
            holder.setText(R.id.accompany_item_live_chat_tip_title, builder);
            if (map.containsKey("data")) {
                holder.setText(R.id.accompany_item_live_chat_tip_des, map.get("data").toString());
            }
        }
    }

    private void convertImage(BaseViewHolder holder, ChatModel item, Activity activity) {
        // The attachment must be an ImageAttachment. For the sender's own messages with a local
        // path, the file is loaded if it still exists, else the full url if it is set. All other
        // rows load the thumbnail url. Every load uses a corner radius of 6.
        ImageAttachment attachment = (ImageAttachment) item.getMessage().getAttachment();
        holder.getView(R.id.accompany_item_live_chat_img)
                .setOnClickListener(v -> {
                    // A click always opens the full url, whichever source was shown.
                    openImage(activity, attachment, v);
                });
        if (item.isSelf() && !TextUtils.isEmpty(attachment.getPath())) {
            File file = new File(attachment.getPath());
            if (file.exists()) {
                ImageLoadUtils.loadRounded(holder.getView(R.id.accompany_item_live_chat_img), attachment.getPath(), 6);
            } else if (!TextUtils.isEmpty(attachment.getUrl())) {
                ImageLoadUtils.loadRounded(holder.getView(R.id.accompany_item_live_chat_img), attachment.getUrl(), 6);
            }
        } else {
            ImageLoadUtils.loadRounded(holder.getView(R.id.accompany_item_live_chat_img), attachment.getThumbUrl(), 6);
        }
    }

    private static void openImage(Activity activity, ImageAttachment attachment, View v) {
        // Looks up MineService through the router by its simple class name and asks it to show the
        // attachment's full url.
        MineService mineProvider = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        mineProvider.openViewImageActivity(activity, attachment.getUrl());
    }

    /**
     * 消息扩展里带有 image_url 时, 在文字后追加该图标
     */
    private void loadImageSpan(final TextView textView, Map<String, Object> map) {
        String url = null;
        try {
            // A non-String image_url throws here and is then handled like a missing url.
            url = (String) map.get("image_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(url)) return;
        final String finalUrl = url;
        // The url's hash is stored on the view before loading starts. appendBitmapSpan compares it
        // when the bitmap arrives, so a view rebound to a different image_url in the meantime does
        // not get this icon.
        textView.setTag(R.id.KET_INT_TYPE1, finalUrl.hashCode());
        // Requests the bitmap at 20 by 20; the callback can run after convert has returned.
        ImageLoadUtils.loadBitmap(textView.getContext(), url, 20, 20, false, bitmap -> {
            appendBitmapSpan(textView, finalUrl, bitmap);
        });
    }

    private static void appendBitmapSpan(TextView textView, String finalUrl, Bitmap bitmap) {
        if (!Objects.equals(textView.getTag(R.id.KET_INT_TYPE1), finalUrl.hashCode())) return;
        ScalableImageSpan span = new ScalableImageSpan(textView.getContext(), bitmap);
        SpannableString span2 = new SpannableString("-");
        span2.setSpan(span, 0, span2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // A space and then a one-character placeholder carrying the image span are appended, so
        // the icon follows the message text.
        textView.append(" ");
        textView.append(span2);
    }

    public void setMode(int mode) {
        // Does not refresh the list; rows bound earlier keep tags drawn with the old mode until
        // they are rebound.
        this.mode = mode;
    }
}
