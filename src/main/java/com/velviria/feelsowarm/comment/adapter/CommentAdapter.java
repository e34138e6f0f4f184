/*
 * Binds a list of comment beans into a vlayout section of a RecyclerView, with one row per
 * top-level comment and its replies inflated as plain child views inside that row. The constructor
 * looks up the current user's id and the mine service through the Router; that id decides which
 * rows and replies get a long-press callback. Replies, praise, row taps and deletes are not
 * handled here but forwarded to the IOnItemClickListener with a map of ids, so they reach the host
 * only after setListener. Rows with more than two replies show the first two plus a total-count
 * footer that expands the rest when tapped.
 */
package com.velviria.feelsowarm.comment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.CommentModel;
import com.velviria.feelsowarm.base.bean.UserExtraData;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.view.UserAvatarView;
import com.velviria.feelsowarm.comment.R;
import com.velviria.feelsowarm.database.entity.user.Label;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.ui.UserTagView;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CommentAdapter extends DelegateAdapter.Adapter {
    /**
     * Held by reference as passed in; getItemCount and binding read it live, and a null list
     * yields zero rows with binding returning early.
     */
    private List<CommentModel.CommentBean> comments;
    private Context context;

    /**
     * Reassigned on every createChildView call, so it only ever refers to the most recently built
     * reply view.
     */
    private View childItemView;
    /**
     * Stays null when the user service returns no info; Objects.equals then matches only comments
     * whose user id is also null.
     */
    private String currentUserId;

    private MineService mineService;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CommentViewHolder) holder, position);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Resolves both services by their simple class name through the Router; the user id is read
     * once here, so a later login or logout is not reflected in an existing adapter.
     */
    public CommentAdapter(Context context, List<CommentModel.CommentBean> comments) {
        this.comments = comments;
        this.context = context;
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        UserInfo info = userService.getUserInfo(context);
        if (info != null) {
            currentUserId = info.getId();
        }

        mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
    }

    /**
     * Receives every forwarded interaction; reply, praise and row taps check it for null before
     * calling it.
     */
    private IOnItemClickListener itemClickListener;

    public void setListener(IOnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // A plain linear helper, so the rows stack in a single column inside the delegate layout.
        return new LinearLayoutHelper();
    }


    @SuppressLint("InflateParams")
    @NonNull
    public CommentViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving attachment to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        return new CommentViewHolder(itemView);
    }


    public void bindViewHolder(@NonNull CommentViewHolder holder, int position) {
        if (comments == null) {
            return;
        }
        // Reads the bean by the holder's current adapter position rather than the position
        // argument.
        final CommentModel.CommentBean commentBean = comments.get(holder.getAdapterPosition());
        if (commentBean == null) {
            return;
        }

        // Every listener is set again on each bind because holders are recycled and would
        // otherwise keep the handlers of an earlier comment.
        holder.avatarView.setOnClickListener(v -> {
            onUsernameClick(commentBean, v);
        });
        holder.usernameView.setOnClickListener(v -> {
            onAvatarClick(commentBean, v);
        });

        // An empty or null name shows a fixed placeholder name instead.
        if (TextUtils.isEmpty(commentBean.getUser_name())) {
            holder.usernameView.setText("佚名");
        } else {
            holder.usernameView.setText(commentBean.getUser_name());
        }

        // Without extra data, both the avatar and the tag view are hidden; with it, the avatar is
        // shown with its crown days and head-wear url.
        UserExtraData userExtraData = commentBean.getUserExtraData();
        if (userExtraData != null) {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarView.setAvatarCrownUrl(commentBean.getAvatar(), userExtraData.getCrownDay(), userExtraData.getHeadWearUrl());
            Label label = userExtraData.getLabel();
            if (label != null) {
                holder.userTagView.setLabel(label, 10f, 6, 1, userExtraData.getType() == 2);
            } else {
                holder.userTagView.setVisibility(View.GONE);
            }
        } else {
            holder.avatarView.setVisibility(View.GONE);
            holder.userTagView.setVisibility(View.GONE);
        }

        holder.descView.setText(commentBean.getSignature());
        holder.contentView.setText(commentBean.getContent());
        holder.timeView.setText(commentBean.getCreated_at());
        holder.praiseCountView.setText(String.valueOf(commentBean.getPraise_num()));
        if (commentBean.isPraise()) {
            holder.zanView.setImageResource(R.drawable.base_ic_like_pre);
        } else {
            holder.zanView.setImageResource(R.drawable.base_ic_like);
        }

        holder.answerView.setOnClickListener(v -> {
            onReplyClick(commentBean, holder, v);
        });
        // The praise listener is attached only while the comment is unpraised, and cleared
        // otherwise so a recycled holder cannot keep a handler from an unpraised row.
        if (!commentBean.isPraise()) {
            holder.zanView.setOnClickListener(v -> {
                onPraiseClick(commentBean, holder, v);
            });
        } else {
            holder.zanView.setOnClickListener(null);
        }
        holder.itemView.setOnClickListener(v -> {
            onRowClick(holder, v);
        });

        //判断当前评论是否为本人评论，是则删除
        if (Objects.equals(currentUserId, commentBean.getUser_id())) {
            // Sends the comment id and the row's layout position in the map, with the adapter
            // class as the source; returning false leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("extObjectId", commentBean.getId());
                    map.put("comment_parent_index_", holder.getLayoutPosition());
                    itemClickListener.onItemClick(v, 145666, CommentAdapter.class, map);
                    return false;
                }
            });
        } else {
            // Cleared for other users' comments so a recycled row does not keep a delete handler
            // from an own comment.
            holder.itemView.setOnLongClickListener(null);
        }

        CommentModel.CommentBean.ChildrenBean children = commentBean.getChildren();
        // A missing reply holder, a null list or an empty list all hide the reply area.
        if (children == null || children.getList() == null || children.getList().size() == 0) {
            holder.childLayout.setVisibility(View.GONE);
        } else {
            holder.childLayout.setVisibility(View.VISIBLE);
            // Old reply views from a previous bind of this recycled row are removed before the
            // current replies are added.
            holder.childLayout.removeAllViews();
            List<CommentModel.CommentBean.ChildrenBean.CommentChildBean> list = children.getList();
            // The list is collapsed only when showAll is false and there are more than two
            // replies; for example 5 replies with showAll false shows two replies and a footer
            // reading the total of 5.
            boolean isAddAll = true;
            if (commentBean.isShowAll()) {
                isAddAll = true;
            } else {
                if (list.size() > 2) {
                    isAddAll = false;
                }
            }

            for (int index = 0; index < list.size(); index++) {
                CommentModel.CommentBean.ChildrenBean.CommentChildBean childBean = list.get(index);
                // Null replies are skipped; in collapsed mode the cap is checked on the layout's
                // child count, so a skipped null does not use up one of the two slots.
                if (childBean == null) {
                    continue;
                }
                if (isAddAll) {
                    // The loop index is passed on so a delete callback reports the reply's index
                    // in the full list.
                    View childView = createChildView(childBean, holder.getAdapterPosition(), index);
                    holder.childLayout.addView(childView);
                } else {
                    int size = holder.childLayout.getChildCount();
                    if (size < 2) {
                        View childView = createChildView(childBean, holder.getAdapterPosition(), index);
                        holder.childLayout.addView(childView);
                    } else {
                        break;
                    }

                }
            }

            // The footer is added after the replies with a 10dp left margin and wrap-content size.
            if (!isAddAll) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DensityUtil.dp2px(10);
                View childView = LayoutInflater.from(context).inflate(R.layout.comment_item_total, null);
                holder.childLayout.addView(childView, params);
                ((TextView) childView).setText(String.format("共%1$d条回复", list.size()));
                childView.setOnClickListener(view -> {
                    showMoreChildren(holder, list, view);
                });
            }
        }
    }

    private void onUsernameClick(CommentModel.CommentBean commentBean, View v) {
        openUserInfo(commentBean.getUser_id());
    }

    private void onAvatarClick(CommentModel.CommentBean commentBean, View v) {
        openUserInfo(commentBean.getUser_id());
    }

    /**
     * Reports the commenter's id, name and comment id, with the row's adapter position and this
     * adapter as the source.
     */
    private void onReplyClick(CommentModel.CommentBean commentBean, CommentViewHolder holder, View v) {
        if (itemClickListener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("extUserId", commentBean.getUser_id());
            map.put("extUserName", commentBean.getUser_name());
            map.put("extObjectId", commentBean.getId());
            itemClickListener.onItemClick(v, holder.getAdapterPosition(), this, map);
        }
    }

    /**
     * Marks the bean as praised before notifying, so the guard above stops a second tap on the
     * same bean; the icon itself changes only when the row is bound again.
     */
    private void onPraiseClick(CommentModel.CommentBean commentBean, CommentViewHolder holder, View v) {
        if (commentBean.isPraise()) {
            return;
        }

        commentBean.setIs_praise(1);
        if (itemClickListener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("extUserId", commentBean.getUser_id());
            map.put("extObjectId", commentBean.getId());
            // Passes -2 as the position and the praise count TextView itself as the source object.
            itemClickListener.onItemClick(v, -2, holder.praiseCountView, map);
        }
    }

    /**
     * A plain row tap sends no map, only the adapter position and this adapter.
     */
    private void onRowClick(CommentViewHolder holder, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, holder.getAdapterPosition(), this, null);
        }
    }

    /**
     * Removes the footer and appends replies from index 2 onward; showAll is not set on the bean,
     * so a later rebind of the row shows the collapsed form again.
     */
    private void showMoreChildren(CommentViewHolder holder, List<CommentModel.CommentBean.ChildrenBean.CommentChildBean> list, View view) {
        holder.childLayout.removeView(view);
        for (int i = 2; i < list.size(); i++) {
            View childView = createChildView(list.get(i), holder.getAdapterPosition(), i);
            holder.childLayout.addView(childView);
        }

    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }


    /**
     * Builds one reply view with no parent; its praise, reply, long-press and author listeners
     * capture the reply bean and the passed positions.
     */
    private View createChildView(CommentModel.CommentBean.ChildrenBean.CommentChildBean child, final int parentPosition, final int childPosition) {
        // Inflated with a null root, so the view gets layout params only when added to the reply
        // layout.
        childItemView = LayoutInflater.from(context).inflate(R.layout.comment_item_child, null);
        ImageView childZanView = childItemView.findViewById(R.id.comment_item_child_zan);
        if (child.isPraise()) {
            childZanView.setImageResource(R.drawable.base_ic_like_pre);
        } else {
            childZanView.setImageResource(R.drawable.base_ic_like);
        }
        TextView childFromUserView = childItemView.findViewById(R.id.comment_item_child_from_username);
        if (TextUtils.isEmpty(child.getUser_name())) {
            childFromUserView.setText("佚名");
        } else {
            childFromUserView.setText(child.getUser_name());
        }
        ((TextView) childItemView.findViewById(R.id.comment_item_child_to_username)).setText(child.getTo_user_name());

        View userLayoutView = childItemView.findViewById(R.id.comment_item_child_user_layout);
        // The from/to user block is hidden when the reply has no target user name.
        if (TextUtils.isEmpty(child.getTo_user_name())) {
            userLayoutView.setVisibility(View.GONE);
        } else {
            userLayoutView.setVisibility(View.VISIBLE);
        }
        ((TextView) childItemView.findViewById(R.id.comment_item_child_content)).setText(child.getContent());
        ((TextView) childItemView.findViewById(R.id.comment_item_child_time)).setText(child.getCreated_at());
        TextView childNumberView = childItemView.findViewById(R.id.comment_item_child_number);
        childNumberView.setText(String.valueOf(child.getPraise_num()));

        childItemView.findViewById(R.id.comment_item_child_answer).setOnClickListener(v -> {
            onChildReplyClick(child, parentPosition, v);
        });
        // Unlike the parent row, the reply's praise listener is always attached;
        // onChildPraiseClick ignores taps on an already praised reply.
        childZanView.setOnClickListener(v -> {
            onChildPraiseClick(child, childNumberView, v);
        });

        //判断当前评论是否为本人评论，是则删除
        if (Objects.equals(currentUserId, child.getUser_id())) {
            // The map adds the reply's index within the list to the parent position, unlike the
            // parent row's delete map.
            childItemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("extObjectId", child.getId());
                    map.put("comment_parent_index_", parentPosition);
                    map.put("comment_child_index_", childPosition);
                    itemClickListener.onItemClick(v, 145666, CommentAdapter.class, map);
                    return false;
                }
            });
        }

        childFromUserView.setOnClickListener(view -> {
            onChildAuthorClick(child, view);
        });

        return childItemView;
    }

    /**
     * Reports the reply author's id, name and reply id together with the parent row's position.
     */
    private void onChildReplyClick(CommentModel.CommentBean.ChildrenBean.CommentChildBean child, int parentPosition, View v) {
        if (itemClickListener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("extUserId", child.getUser_id());
            map.put("extUserName", child.getUser_name());
            map.put("extObjectId", child.getId());
            itemClickListener.onItemClick(v, parentPosition, this, map);
        }
    }

    /**
     * Same flow as the row praise: flips the reply bean to praised, then forwards -2 and the
     * reply's count view to the listener.
     */
    private void onChildPraiseClick(CommentModel.CommentBean.ChildrenBean.CommentChildBean child, TextView childNumberView, View v) {
        if (child.isPraise()) {
            return;
        }

        child.setIs_praise(1);
        if (itemClickListener != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("extUserId", child.getUser_id());
            map.put("extObjectId", child.getId());
            itemClickListener.onItemClick(v, -2, childNumberView, map);
        }
    }

    private void onChildAuthorClick(CommentModel.CommentBean.ChildrenBean.CommentChildBean child, View view) {
        openUserInfo(child.getUser_id());
    }

    /**
     * Opens the profile only when the adapter was built with an Activity context; with any other
     * context the tap does nothing.
     */
    private void openUserInfo(String userId) {
        if (context instanceof Activity) {
            mineService.openUserInfoActivity((Activity) context, userId);
        }
    }

    /**
     * Caches every view lookup of a comment row once at creation, so binding only sets values and
     * listeners.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {

        private TextView usernameView;
        private UserTagView userTagView;
        private TextView descView;
        private TextView contentView;
        private TextView timeView;
        private TextView praiseCountView;
        private ImageView zanView;
        private LinearLayout childLayout;
        private View answerView;

        private UserAvatarView avatarView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            usernameView = itemView.findViewById(R.id.comment_item_username);
            descView = itemView.findViewById(R.id.comment_item_user_desc);
            contentView = itemView.findViewById(R.id.comment_item_content);
            timeView = itemView.findViewById(R.id.comment_item_time);
            praiseCountView = itemView.findViewById(R.id.comment_item_number);
            zanView = itemView.findViewById(R.id.comment_item_zan);

            childLayout = itemView.findViewById(R.id.comment_item_child_layout);
            answerView = itemView.findViewById(R.id.comment_item_answer);

            userTagView = itemView.findViewById(R.id.user_infor_tag_view);
            avatarView = itemView.findViewById(R.id.comment_item_user_head_crown_bg);
        }
    }
}
