/*
 * Turns a list of chat-room messages into vlayout rows of three kinds: text, image and tip.
 * getItemViewType maps each message type to a row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it from the message's extension and its remote-extension map.
 * Sender name, avatar and role badge are set by shared helpers, and avatar taps report the
 * sender's userId through the optional item listener. The list is stored as passed, so changes
 * made to it show up on the next bind.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.luck.picture.lib.entity.LocalMedia;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.pictureselector.PicturePicker;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.listen.R;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends DelegateAdapter.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * getItemCount treats a null list as empty.
     */
    private List<ChatRoomMessage> messages;
    private IOnItemClickListener itemClickListener;

    public ChatAdapter(Activity activity, List<ChatRoomMessage> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    public void setListener(IOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Lays rows out in a single column with a 15dp bottom margin.
        LinearLayoutHelper helper = new LinearLayoutHelper();
        helper.setMarginBottom(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(15.0F));
        return helper;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 0, 1 and 2 match what getItemViewType returns; for any other type no holder is
        // built and null is returned.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) { // MsgTypeEnum.text
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_chat_item1, parent, false);
            viewHolder = new TextViewHolder(view);
            return viewHolder;
        } else if (viewType == 1) { // MsgTypeEnum.image
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_chat_item_image, parent, false);
            viewHolder = new ImageViewHolder(view);
            return viewHolder;
        } else if (viewType == 2) { // MsgTypeEnum.tip
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_chat_item_tip, parent, false);
            viewHolder = new TipViewHolder(view);
            return viewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the message at the holder's adapter position rather than the position argument,
        // then branches on message type, which must agree with the holder type chosen in
        // getItemViewType.
        ChatRoomMessage r = messages.get(holder.getAdapterPosition());
        if (r.getMsgType() == MsgTypeEnum.text) {
            final TextViewHolder ht = (TextViewHolder) holder;
            ht.content.setText(r.getContent());
            ht.itemView.setTag(ht);
            ChatRoomMessageExtension extension = r.getChatRoomMessageExtension();
            Map<String, Object> map = r.getRemoteExtension();
            bindSenderInfo(extension, map, ht.userName, ht.avatar);
            bindUserRole(map, ht.indicate);
            setUserClickListener(ht.avatar, map);
        } else if (r.getMsgType() == MsgTypeEnum.image) {
            // Image messages are expected to carry an ImageAttachment; the thumbnail is bound
            // first, then the full image from the attachment URL is loaded into the same view.
            final ImageAttachment ia = (ImageAttachment) r.getAttachment();
            final ImageViewHolder hi = (ImageViewHolder) holder;
            hi.image.bindThumbnail(activity, ia, 0, 0);
            mmc.image.ImageLoader.getInstance().displayImage(activity, ia.getUrl(), hi.image, 0);
            hi.itemView.setTag(hi);

            // Tapping the image opens a one-item preview built from the attachment URL.
            hi.image.setOnClickListener(v -> {
                List<LocalMedia> images = new ArrayList<>();
                images.add(new LocalMedia(ia.getUrl(), 0, true, 0, 1, com.luck.picture.lib.config.PictureMimeType.ofImage()));
                PicturePicker.create(activity)
                        .setThemeStyle(R.style.picture_default_style)
                        .previewImages(0, images);
            });
            ChatRoomMessageExtension extension = r.getChatRoomMessageExtension();
            Map<String, Object> map = r.getRemoteExtension();
            bindSenderInfo(extension, map, hi.userName, hi.avatar);
            bindUserRole(map, hi.indicate);
            setUserClickListener(hi.avatar, map);
        } else if (r.getMsgType() == MsgTypeEnum.tip) {
            // Tip rows are bound only when the remote map exists; otherwise a recycled row keeps
            // its old content.
            TipViewHolder ah = (TipViewHolder) holder;
            Map<String, Object> remote = r.getRemoteExtension();
            if (remote != null) {
                // The name comes from the sender nick, falling back to the map's userName; if both
                // are empty the method returns before the avatar, role badge and click listener
                // are set.
                if (!TextUtils.isEmpty(r.getFromNick())) {
                    ah.userName.setText(r.getFromNick());
                } else {
                    String un = (String) remote.get("userName");
                    if (TextUtils.isEmpty(un)) {
                        return;
                    } else {
                        ah.userName.setText(un);
                    }
                }
                // 用户头像
                String avatarUrl = (String) remote.get("avatar");
                // The avatar is loaded only when the map holds a non-empty URL.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    mmc.image.ImageLoader.getInstance().displayCircleImage(activity, avatarUrl, ah.avatar, R.drawable.base_default_user_circle);
                }
                // 关注
                ah.attention.setVisibility(View.GONE);
                // 用户角色
                bindUserRole(remote, ah.indicate);
                setUserClickListener(ah.avatar, remote);
            }
        }
    }

    /**
     * The map is captured when the row is bound; taps do nothing without both a listener and a
     * map, and otherwise report position 0 with the map's userId as the payload.
     */
    private void setUserClickListener(View avatar, Map<String, Object> map) {
        avatar.setOnClickListener(view -> {
            if (itemClickListener != null && map != null)
                itemClickListener.onItemClick(view, 0, this, map.get("userId"));
        });
    }

    private void bindUserRole(Map<String, Object> remote, TextView view) {
        // No map hides the badge. Otherwise userRole 1 shows the owner text on a red background, 0
        // the guest text on a yellow one, 2 hides it, and any other value leaves it visible with
        // its previous text and background. The map is stored as the view's tag.
        if (remote == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            // userRole must be present in the map as an Integer, since it is cast and unboxed.
            int userRole = (Integer) remote.get("userRole");
            if (userRole == 1) {
                view.setText("房主");
                view.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.listen_item_red_corner_7);
            } else if (userRole == 2) {
                view.setVisibility(View.GONE);
            } else if (userRole == 0) {
                view.setText("嘉宾");
                view.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.listen_item_corner_7_yellow);
            }
            view.setTag(remote);
        }
    }

    /**
     * Name: the extension's sender nick whenever an extension exists, even an empty one, else the
     * map's userName. Avatar: the extension's, falling back to the map's when empty; the loader is
     * called in every case, with the default circle drawable as its placeholder argument.
     */
    private void bindSenderInfo(ChatRoomMessageExtension extension, Map<String, Object> remote, TextView tv, ImageView view) {
        CharSequence name;
        if (extension != null) {
            name = extension.getSenderNick();
            tv.setText(name);
        } else {
            name = remote != null ? (CharSequence) remote.get("userName") : null;
            tv.setText(name);
        }
        String icon = extension != null ? extension.getSenderAvatar() : null;
        if (TextUtils.isEmpty(icon) && remote != null) {
            icon = (String) remote.get("avatar");
        }
        mmc.image.ImageLoader.getInstance().displayCircleImage(activity, icon, view, R.drawable.base_default_user_circle);
    }


    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Image messages map to 1, tips to 2 and every other type to 0, the text row; a null or
        // empty list falls through to the superclass value.
        if (messages != null && messages.size() > 0) {
            if (messages.get(position).getMsgType() == MsgTypeEnum.image) {
                return 1; // MsgTypeEnum.image
            } else if (messages.get(position).getMsgType() == MsgTypeEnum.tip)
                return 2; // MsgTypeEnum.tip
        } else
            return super.getItemViewType(position);
        return 0;
    }

    /**
     * Holder for text rows inflated from listen_chat_item1.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {

        private TextView userName;
        private TextView content;
        private TextView indicate;
        private ImageView avatar;

        TextViewHolder(View item) {
            super(item);
            content = item.findViewById(R.id.listen_chat_item1_content);
            userName = item.findViewById(R.id.listen_chat_item1_user_name);
            avatar = item.findViewById(R.id.listen_chat_item1_user_head);
            indicate = item.findViewById(R.id.listen_chat_item1_indicate);
        }
    }

    /**
     * Holder for image rows; image is a MsgThumbImageView so that bindThumbnail can be called on
     * it.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        private TextView userName;
        private MsgThumbImageView image;
        private ImageView avatar;
        private TextView indicate;

        ImageViewHolder(View item) {
            super(item);
            userName = item.findViewById(R.id.listen_chat_item_image_user_name);
            avatar = item.findViewById(R.id.listen_chat_item_image_user_head);
            image = item.findViewById(R.id.listen_chat_item_image_content);
            indicate = item.findViewById(R.id.listen_chat_item_indicate);
        }
    }

    /**
     * Holder for tip rows; onBindViewHolder always hides its attention view.
     */
    class TipViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView userName;
        private TextView attention;
        private TextView indicate;

        TipViewHolder(View item) {
            super(item);
            avatar = item.findViewById(R.id.listen_chat_item2_user_head);
            userName = item.findViewById(R.id.listen_chat_item2_user_name);
            attention = item.findViewById(R.id.listen_chat_item2_attention);
            indicate = item.findViewById(R.id.listen_chat_item2_indicate);
        }
    }
}
