package com.velviria.feelsowarm.pingli.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.pingli.R;
import com.velviria.feelsowarm.pingli.model.CommentListModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mmc.image.ImageLoader;

/**
 * Comments as groups and their replies as children. A reply reads "name: content", or
 * "name 回复 other: content" when it answers another reply, with the names in the accent colour.
 */
public class CommentExpandableAdapter extends BaseExpandableListAdapter {

    private static final int NAME_COLOR = 0xFF477EFC;

    private final WeakReference<Activity> activityRef;
    private final List<CommentListModel.ListBean> comments;

    public CommentExpandableAdapter(Activity activity, List<CommentListModel.ListBean> comments) {
        this.activityRef = new WeakReference<>(activity);
        this.comments = comments != null ? comments : new ArrayList<>();
    }

    @Override
    public int getGroupCount() {
        return comments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return comments.get(groupPosition).getReplies().size();
    }

    @Override
    public CommentListModel.ListBean getGroup(int groupPosition) {
        return comments.get(groupPosition);
    }

    @Override
    public CommentListModel.ReplyBean getChild(int groupPosition, int childPosition) {
        return comments.get(groupPosition).getReplies().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pingli_comment_item_layout, parent, false);
            holder = new GroupHolder();
            holder.avatar = convertView.findViewById(R.id.pingli_comment_item_avatar);
            holder.name = convertView.findViewById(R.id.pingli_comment_item_name);
            holder.content = convertView.findViewById(R.id.pingli_comment_item_content);
            holder.time = convertView.findViewById(R.id.pingli_comment_item_time);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        CommentListModel.ListBean comment = getGroup(groupPosition);
        Activity activity = activityRef.get();
        if (activity != null) {
            ImageLoader.getInstance().loadCircleImage(activity, comment.getAvatar(), holder.avatar,
                    R.drawable.base_default_user_circle);
        }
        holder.name.setText(comment.getUser_name());
        holder.content.setText(comment.getContent());
        holder.time.setText(comment.getCreated_at());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView replyText;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pingli_comment_reply_item_layout, parent, false);
        }
        replyText = convertView.findViewById(R.id.pingli_comment_reply_content);
        replyText.setText(buildReply(getChild(groupPosition, childPosition)));
        return convertView;
    }

    static CharSequence buildReply(CommentListModel.ReplyBean reply) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendName(builder, reply.getUser_name());
        if (!TextUtils.isEmpty(reply.getTo_user_name())) {
            builder.append(" 回复 ");
            appendName(builder, reply.getTo_user_name());
        }
        builder.append(": ");
        if (reply.getContent() != null) {
            builder.append(reply.getContent());
        }
        return builder;
    }

    private static void appendName(SpannableStringBuilder builder, String name) {
        int start = builder.length();
        builder.append(name == null ? "" : name);
        builder.setSpan(new ForegroundColorSpan(NAME_COLOR), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupHolder {
        ImageView avatar;
        TextView name;
        TextView content;
        TextView time;
    }
}
