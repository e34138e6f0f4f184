package com.velviria.feelsowarm.message.comment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.warmword.WarmWordService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the comment notices: who commented, on which item, what they wrote and when. Tapping a
 * row opens the item at the comment; tapping the avatar opens the commenter's home.
 */
public class CommentMessageAdapter extends DelegateAdapter.Adapter<CommentMessageAdapter.CommentHolder> {

    private final List<CommentModel.CommentItem> comments = new ArrayList<>();
    private final WeakReference<Activity> activityRef;

    public CommentMessageAdapter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void replaceData(List<CommentModel.CommentItem> list) {
        comments.clear();
        if (list != null) {
            comments.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<CommentModel.CommentItem> list) {
        int start = comments.size();
        comments.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_comment_item, parent, false);
        CommentHolder holder = new CommentHolder(view);
        view.setOnClickListener(v -> openItem(comments.get(holder.getLayoutPosition()), holder.imageView, v));
        holder.avatarView.setOnClickListener(v -> openUser(comments.get(holder.getLayoutPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CommentHolder holder, int position) {
        CommentModel.CommentItem item = comments.get(position);
        ImageLoadUtils.loadUserCircle(holder.avatarView, item.getAvatar());

        // "<name> 评论了你的<item>" with the name in the accent colour.
        SpannableStringBuilder title = new SpannableStringBuilder();
        String userName = TextUtils.isEmpty(item.getUser_name()) ? "有人" : item.getUser_name();
        title.append(userName);
        int color = holder.itemView.getResources().getColor(R.color.base_text_color_gray5);
        title.setSpan(new ForegroundColorSpan(color), 0, userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.append(" 评论了你的").append(typeName(item.getObj_type()));
        if (!TextUtils.isEmpty(item.getTitle())) {
            title.append(" ").append(item.getTitle());
        }
        holder.titleView.setText(title);
        holder.contentView.setText(item.getContent());
        holder.timeView.setText(item.getCreated_at());

        if (TextUtils.isEmpty(item.getImg_url())) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRounded(holder.imageView, item.getImg_url(), 4);
        }
    }

    private static String typeName(int objType) {
        switch (objType) {
            case 0:
                return "评论";
            case 1:
                return "文章";
            case 2:
                return "音频";
            case 3:
                return "视频";
            case 4:
                return "暖言";
            case 6:
                return "直播";
            case 8:
                return "评理";
            default:
                return "动态";
        }
    }

    private void openItem(CommentModel.CommentItem item, ImageView imageView, View view) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (item.getObj_type() == 4) {
            ServiceRouter.getService(WarmWordService.class).openWarmWordContentDetail(activity, String.valueOf(item.getObj_id()));
        } else {
            ItemMoreDialog.openItemByType((FragmentActivity) view.getContext(), item.getOrigin_type(),
                    item.getObj_id(), item.getObj_type(), item.getObj_id(),
                    item.getComment_id(), item.getUser_id(), imageView, item.getDynamicType());
        }
    }

    private void openUser(CommentModel.CommentItem item) {
        ServiceRouter.getService(MineService.class).openUserInfoActivity(activityRef.get(), item.getUser_id());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        private final ImageView avatarView;
        private final TextView titleView;
        private final TextView contentView;
        private final TextView timeView;
        private final ImageView imageView;

        CommentHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.message_comment_item_icon);
            titleView = itemView.findViewById(R.id.message_comment_item_title);
            contentView = itemView.findViewById(R.id.message_comment_item_content);
            timeView = itemView.findViewById(R.id.message_comment_item_createtime);
            imageView = itemView.findViewById(R.id.message_comment_item_image);
        }
    }
}
