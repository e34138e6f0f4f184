/*
 * Shows a chat conversation in which each message's msgType is used directly as the RecyclerView
 * view type. onCreateViewHolder maps that number to a layout and a holder class, and any number
 * not listed there gets the remind-tip layout. onBindViewHolder chooses its branch by holder
 * class: it fills in the avatar, the time label and the content, and attaches tap handlers. Those
 * handlers go through service lookups to open a profile, an image viewer, an order web page or an
 * invite info screen. The message list is the caller's own list, held by reference, and the
 * activity is held only weakly.
 */
package com.velviria.feelsowarm.message.innerletter.chatroom;

import android.app.Activity;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.ui.photoview.UserPhotoView;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.xingzuo.XingZuoService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 聊天Adapter
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * get() returns null once the activity has been collected, and that null is passed on as-is to
     * the service calls that open screens.
     */
    private WeakReference<Activity> activityRef;    // 防止内存泄漏，container作为弱引用传入adapter
    /**
     * A 4dp radius converted to pixels and truncated by the int cast; at density 2.0 it is 8px,
     * and at density 1.5 it is 6px.
     */
    private int cornerRadius;                       // 消息中图片的圆角大小一般为 4dp
    /**
     * Stored by reference and not copied, so any change the caller makes to this list shows up in
     * the next bind and in the next item count.
     */
    private List<ChatMessageModel> messages;        // 消息列表

    public ChatAdapter(Activity activity, List<ChatMessageModel> messages) {
        this.activityRef = new WeakReference<>(activity);
        this.messages = messages;
        this.cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each number must match a msgType value produced by getItemViewType. Types 0 and 2 share
        // TextViewHolder, 1 and 3 share ImageViewHolder, 6 and 7 share the order holder, and 8 and
        // 9 share the invite holder, each pair with a different layout.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_right_text, parent, false);
            return new TextViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_right_image, parent, false);
            return new ImageViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_left_image, parent, false);
            return new ImageViewHolder(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_left_text, parent, false);
            return new TextViewHolder(v);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_photo_card, parent, false);
            return new PhotoCardViewHolder(v);
        } else if (viewType == 6) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_left_accompany_order, parent, false);
            return new AccompanyOrderViewHolder(v);
        } else if (viewType == 7) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_right_accompany_order, parent, false);
            return new AccompanyOrderViewHolder(v);
        } else if (viewType == 8) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_left_xz_yq, parent, false);
            return new XingZuoInviteViewHolder(v);
        } else if (viewType == 9) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_right_xz_yq, parent, false);
            return new XingZuoInviteViewHolder(v);
        } else {
            // 提示消息
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_chat_item_remind_tip, parent, false);
            return new RemindTipViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The message and the time label both use the bound position.
        int pos = position;
        // The bound position indexes straight into the list, so the list must not change without a
        // matching adapter notification.
        final ChatMessageModel msg = messages.get(pos);
        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.contentView.setText(wrapText(msg.getMessage()));
            // 加载头像
            ImageLoadUtils.loadUserCircle(textViewHolder.avatarView, msg.getAvatar());
            // 显示对话时间
            showTimeLabel(position, msg, textViewHolder.timeView);
            // 绑定点击事件
            bindUserClick(textViewHolder.avatarView, msg);
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // 显示对话时间
            showTimeLabel(position, msg, imageViewHolder.timeView);
            // 图片附件为空
            if (msg.getImageAttachment() == null) {
                return;
            }

            // 加载图片
            this.loadImage(imageViewHolder.imageView, msg.getImageAttachment());
            // 加载头像
            ImageLoadUtils.loadUserCircle(imageViewHolder.avatarView, msg.getAvatar());
            // 绑定点击事件，查看大图
            bindImageClick(holder, msg.getImageAttachment().getUrl());

            // 绑定点击事件，查看用户信息
            bindUserClick(imageViewHolder.avatarView, msg);
        } else if (holder instanceof PhotoCardViewHolder) {
            PhotoCardViewHolder photoHolder = (PhotoCardViewHolder) holder;
            // The invite option is switched off before setData fills the card.
            photoHolder.photoView.setShowInvite(false);
            photoHolder.photoView.setData(false, msg.getPicModel());
            // 绑定点击事件，查看用户信息
            bindUserClick(photoHolder.clickView, msg);
        } else if (holder instanceof RemindTipViewHolder) {
            RemindTipViewHolder textViewHolder = (RemindTipViewHolder) holder;
            textViewHolder.tipView.setText(msg.getMessage());
        } else if (holder instanceof AccompanyOrderViewHolder) {
            AccompanyOrderViewHolder textViewHolder = (AccompanyOrderViewHolder) holder;
            textViewHolder.contentView.setText(wrapText(msg.getMessage()));
            // 加载头像
            ImageLoadUtils.loadUserCircle(textViewHolder.avatarView, msg.getAvatar());
            // 显示对话时间
            showTimeLabel(position, msg, textViewHolder.timeView);
            // 绑定点击事件
            bindUserClick(textViewHolder.avatarView, msg);
            // The order link is rebound on every bind so that a recycled row opens the order of
            // the message now shown in it.
            textViewHolder.orderView.setOnClickListener(v -> openAccompanyOrder(msg, v));
        } else if (holder instanceof XingZuoInviteViewHolder) {
            XingZuoInviteViewHolder textViewHolder = (XingZuoInviteViewHolder) holder;
            // 加载头像
            ImageLoadUtils.loadUserCircle(textViewHolder.avatarView, msg.getAvatar());
            // 显示对话时间
            showTimeLabel(position, msg, textViewHolder.timeView);
            // 绑定点击事件
            bindUserClick(textViewHolder.avatarView, msg);
            // Any exception while setting the content or its listener is printed and swallowed, so
            // the avatar and time already bound stay in place.
            try {
                ((XingZuoInviteViewHolder) holder).contentView.setText(wrapText(msg.getMessage()));
                ((XingZuoInviteViewHolder) holder).contentView.setOnClickListener(v -> openXingZuoInfo(msg, v));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A null or empty order id does nothing. The page opens from the application's current
     * activity, not from activityRef.
     */
    private static void openAccompanyOrder(ChatMessageModel msg, View v) {
        String orderId = msg.getAccompanyOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            ServiceRouter.getService(MineService.class)
                    .goWebViewActivity(BaseApplication.getApplication().getCurrentActivity(), "", HttpApi.getBuyOrderUrl(orderId));
        }
    }

    /**
     * Passes whether the message is the user's own and the sender id, using the weakly held
     * activity, which may be null.
     */
    private void openXingZuoInfo(ChatMessageModel msg, View v) {
        ServiceRouter.getService(XingZuoService.class).companyInfo(activityRef.get(), msg.isMine(), msg.getFromWho());
    }

    /**
     * 第一条消息总是显示时间，与上一条消息间隔超过5分钟的消息才显示时间
     *
     * @param pos       当前消息序号
     * @param msg       当前消息
     * @param timeLabel 时间标记
     */
    private void showTimeLabel(int pos, ChatMessageModel msg, TextView timeLabel) {
        // Both the text and the visibility are set in every branch because labels are recycled.
        // Treating times as milliseconds, a message 300000 ms after the previous one is hidden,
        // and one 300001 ms after it is shown.
        if (pos == 0) {
            timeLabel.setText(DateUtils.formatRelativeTime(msg.getTime()));
            timeLabel.setVisibility(View.VISIBLE);
        } else {
            ChatMessageModel lastMsg = messages.get(pos - 1);
            if (lastMsg.getTime() + 5 * 60 * 1000 < msg.getTime()) {
                timeLabel.setText(DateUtils.formatRelativeTime(msg.getTime()));
                timeLabel.setVisibility(View.VISIBLE);
            } else {
                timeLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载消息中的图片
     *
     * @param imageView  图片显示容器
     * @param attachment 消息中的图片
     */
    private void loadImage(ImageView imageView, ImageAttachment attachment) {
        // Fallback order: an existing local file, then a non-empty thumbnail URL, and otherwise
        // the full URL, which is passed to the loader unchecked.
        String localPath = attachment.getPath();
        // 本地文件存在，加载本地文件
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            ImageLoadUtils.loadRounded(imageView, localPath, cornerRadius);
        } else if (!TextUtils.isEmpty(attachment.getThumbUrl())) {
            ImageLoadUtils.loadRounded(imageView, attachment.getThumbUrl(), cornerRadius);
        } else {
            ImageLoadUtils.loadRounded(imageView, attachment.getUrl(), cornerRadius);
        }
    }

    /**
     * 图片消息绑定点击事件
     *
     * @param holder 图片消息ViewHolder
     * @param url    图片原图Url
     */
    private void bindImageClick(RecyclerView.ViewHolder holder, final String url) {
        // The listener is on the whole item view, not only the image, so tapping anywhere on the
        // row opens the viewer.
        holder.itemView.setOnClickListener(v -> openImageViewer(url, v));
    }

    /**
     * 打开图片
     */
    private void openImageViewer(String url, View v) {
        ((MineService) (Router.getInstance().getService(MineService.class.getSimpleName())))
                .openViewImageActivity(activityRef.get(), url);
    }

    /**
     * 用户头像绑定点击事件
     *
     * @param whoView 用户头像
     * @param msg     消息
     */
    private void bindUserClick(View whoView, ChatMessageModel msg) {
        // The sender id is read at bind time and captured together with the message.
        String userId = msg.getFromWho();
        whoView.setOnClickListener(v -> openUserProfile(userId, msg, v));
    }

    /**
     * 打开用户Profile页
     *
     * @param userId 用户ID
     */
    private void openUserProfile(String userId, ChatMessageModel message, View v) {
        // Messages without a sender id make the avatar tap do nothing.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // Type 4 is the photo-card type, so taps on a photo card's click area also record this
        // event before the profile opens.
        if (message.getMsgType() == 4) {
            PageLoadTracker.onEvent("V110_Privatemessage_Personalphotoalbum_click");
        }
        ((MineService) (Router.getInstance().getService(MineService.class.getSimpleName())))
                .openUserInfoActivity(activityRef.get(), userId);
    }

    /**
     * Any msgType that onCreateViewHolder does not list, such as 5, falls through to the
     * remind-tip layout.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessageModel msg = messages.get(position);
        return msg.getMsgType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return messages == null ? 0 : messages.size();
    }

    /**
     * 消息文本内容包装
     *
     * @param messageContent 消息文本内容，一般为 String 或者 SpannableString
     * @return 包装后的 CharSequence
     */
    private CharSequence wrapText(CharSequence messageContent) {
        // Returns its input unchanged; every text and content view sets its text through this
        // method.
        return messageContent;
    }

    /**
     * Uses the same view ids as the text holder, which lets one class serve both invite layouts.
     */
    class XingZuoInviteViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView timeView;
        private TextView contentView;

        XingZuoInviteViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.message_chat_item_avatar);
            timeView = itemView.findViewById(R.id.message_chat_item_time);
            contentView = itemView.findViewById(R.id.message_chat_item_content);
        }
    }

    class AccompanyOrderViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView timeView;
        private TextView contentView;
        private TextView orderView;

        AccompanyOrderViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.message_chat_item_content);
            orderView = itemView.findViewById(R.id.message_chat_item_click_order);
            avatarView = itemView.findViewById(R.id.message_chat_item_avatar);
            timeView = itemView.findViewById(R.id.message_chat_item_time);
            // setFlags replaces every paint flag with the underline flag alone, which clears
            // anti-aliasing; that is why the next line sets anti-aliasing again.
            orderView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            orderView.getPaint().setAntiAlias(true);//抗锯齿
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView timeView;
        private TextView contentView;

        TextViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.message_chat_item_content);
            avatarView = itemView.findViewById(R.id.message_chat_item_avatar);
            timeView = itemView.findViewById(R.id.message_chat_item_time);
        }
    }

    class RemindTipViewHolder extends RecyclerView.ViewHolder {
        private TextView tipView;

        RemindTipViewHolder(View itemView) {
            super(itemView);
            tipView = itemView.findViewById(R.id.message_chat_item_remind_tip);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView avatarView;
        private TextView timeView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.message_chat_item_image);
            avatarView = itemView.findViewById(R.id.message_chat_item_avatar);
            timeView = itemView.findViewById(R.id.message_chat_item_time);
        }
    }

    /**
     * clickView is the area wired to open the sender's profile, separate from the photo view
     * itself.
     */
    class PhotoCardViewHolder extends RecyclerView.ViewHolder {
        private UserPhotoView photoView;
        private View clickView;

        PhotoCardViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.message_chat_user_photo_view);
            clickView = itemView.findViewById(R.id.message_chat_user_photo_click_view);
        }
    }

}
