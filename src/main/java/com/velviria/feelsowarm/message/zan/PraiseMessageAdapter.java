/*
 * Binds praise messages to list rows inside a vlayout DelegateAdapter, laid out as one linear
 * column. The fragment feeds it through replaceData or appendData, and both first strip object
 * types 5 and 8 from the caller's list before notifying RecyclerView. bindItem fills each row with
 * the sender's avatar, an image or a text summary, a styled title sentence, the time and a row of
 * avatars of the other users. It also wires avatar clicks that open user pages through Router
 * services. A row click opens the praised content: type 4 through WarmWordService, every other
 * type through ItemMoreDialog.
 */
package com.velviria.feelsowarm.message.zan;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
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
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.message.zan.PraiseModel.PraiseList;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.warmword.WarmWordService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 点赞消息的 adapter
 */
public class PraiseMessageAdapter extends DelegateAdapter.Adapter {

    /**
     * Rows in display order; the positions given to the notify calls index into this list.
     */
    private List<PraiseList> praiseList = new LinkedList<>();

    /**
     * Held weakly so the adapter does not keep the activity reachable; bind and click code read it
     * through get().
     */
    private WeakReference<Activity> activityRef;

    public PraiseMessageAdapter(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * 替换 数据
     */
    public void replaceData(List<PraiseList> list) {
        // Filtering changes the passed list itself, so it must support Iterator.remove, and the
        // caller sees the shorter list afterwards.
        filterUnsupported(list);

        praiseList.clear();
        praiseList.addAll(list);
        notifyDataSetChanged();
    }

    public void appendData(List<PraiseList> morelist) {
        filterUnsupported(morelist);

        int startPosition = praiseList.size();
        praiseList.addAll(morelist);
        // The range uses the filtered size: 20 rows with 3 of type 5 or 8 insert 17 rows, starting
        // at the old size.
        notifyItemRangeInserted(startPosition, morelist.size());
    }

    private void filterUnsupported(List<PraiseList> list) {
        // contains compares boxed values with equals, so an obj_type matches by its numeric value.
        final List<Integer> unsupported = Arrays.asList(5, 8);
        Iterator<PraiseList> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (unsupported.contains(iterator.next().getObj_type()))
                iterator.remove();
        }
    }

    /**
     * init
     */
    @NonNull
    public PraiseItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_praise_item, parent, false);
        PraiseItemHolder holder = new PraiseItemHolder(view);
        // The click reads the holder's position at tap time, not at creation, so a recycled row
        // opens the item it currently shows.
        view.setOnClickListener(v -> onItemClick(holder, view, v));
        return holder;
    }

    /**
     * 点击某一项
     */
    private void onItemClick(PraiseItemHolder holder, View rootView, View view) {
        //点击原内容
        PraiseList list = praiseList.get(holder.getLayoutPosition());
        // -1 is passed for every type but 0; only a comment (type 0) passes its comment_id.
        int replyId = -1;
        if (list.getObj_type() == 0) {
            replyId = list.getComment_id();
        }

        // 暖言单独跳转
        if (list.getObj_type() == 4) {
            WarmWordService service = (WarmWordService) Router.getInstance().getService(WarmWordService.class.getSimpleName());
            service.openWarmWordContentDetail(activityRef.get(), String.valueOf(list.getObj_id()));
        } else {
            // The view's context must be a FragmentActivity. The row's content image view is
            // passed along with the item's ids, and obj_id appears twice in the call.
            ItemMoreDialog.openItemByType((FragmentActivity) view.getContext(), list.getOrigin_type(),
                    list.getObj_id(), list.getObj_type(), list.getObj_id(),
                    replyId, list.getUser_id(), rootView.findViewById(R.id.message_praise_item_image),
                    list.getDynamicType()
            );
        }
    }

    public void bindItem(@NonNull PraiseItemHolder holder, int position) {
        // The row is read by the holder's layout position rather than by the position argument.
        final PraiseList list = praiseList.get(holder.getLayoutPosition());
        if (list == null) {
            return;
        }

        final int color = activityRef.get().getResources().getColor(R.color.base_text_color_gray5);
        // Types with no case below, such as 7, keep this empty string, so the title has no noun
        // after 看过你的.
        String name = "";
        if (list.getObj_type() == 0) {
            name = "评论";
        } else if (list.getObj_type() == 1) {
            name = "文章";
        } else if (list.getObj_type() == 2) {
            name = "音频";
        } else if (list.getObj_type() == 3) {
            name = "视频";
        } else if (list.getObj_type() == 4) {
            name = "暖言";
        } else if (list.getObj_type() == 5) {
            name = "观点";
        } else if (list.getObj_type() == 6) {
            name = "直播";
        } else if (list.getObj_type() == 8) {
            name = "评理";
        }
        //头像
        ImageLoadUtils.loadUserCircle(holder.iconView, list.getAvatar());
        holder.iconView.setOnClickListener(v -> onUserClick(list, v));
        //内容图
        if (TextUtils.isEmpty(list.getImg_url())) {
            holder.imageView.setVisibility(View.GONE);

            holder.desView.setVisibility(View.VISIBLE);
            holder.desView.setText(list.getDesc());
            holder.stateView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.desView.setVisibility(View.GONE);

            ImageLoadUtils.loadRounded(holder.imageView, list.getImg_url(), 4);
            if (list.getObj_type() == 3) {
                holder.stateView.setVisibility(View.VISIBLE);
            } else {
                holder.stateView.setVisibility(View.GONE);
            }
        }
        //文字
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String userName = list.getUser_name();
        if (TextUtils.isEmpty(userName)) {
            stringBuilder.append("有人");
        } else {
            stringBuilder.append(userName);
            // Both spans cover only the user name, which gets the gray color and 15 dp (the dip
            // flag is true); the fallback 有人 stays unstyled.
            stringBuilder.setSpan(new ForegroundColorSpan(color), 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new AbsoluteSizeSpan(15, true), 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        stringBuilder.append(" ");
        if (list.getPraiseChildList().size() > 0) {
            stringBuilder.append("等").append(String.valueOf(list.getPraiseChildList().size())).append("人");
        }
        // For user A, two child entries, type 1 and title T, the text built here reads "A
        // 等2人看过你的文章 T".
        stringBuilder.append("看过你的").append(name).append(" ");
        if (!TextUtils.isEmpty(list.getTitle())) {
            stringBuilder.append(list.getTitle());
        }
        holder.titleView.setText(stringBuilder);

        //时间
        holder.createTimeView.setText(list.getCreated_at());

        //用户群
        if (list.getPraiseChildList() != null && list.getPraiseChildList().size() > 0) {
            holder.userIconContainer.setVisibility(View.VISIBLE);
        } else {
            holder.userIconContainer.setVisibility(View.GONE);
            // Returning here skips the rebuild; the old views stay in the hidden container.
            return;
        }
        // If the container already shows this item and holds as many views as there are child
        // entries, the rebuild is skipped.
        if (holder.userIconContainer.getTag() == list
                && list.getPraiseChildList().size() == holder.userIconContainer.getChildCount()) {
            return;
        }

        // The tag records which item these views were built for, for the check above on the next
        // bind.
        holder.userIconContainer.removeAllViews();
        holder.userIconContainer.setTag(list);
        for (PraiseList.PraiseChildList praiseChildList : list.getPraiseChildList()) {
            if (holder.userIconContainer.getChildCount() >= 7) {
                return;
            }
            // The seventh slot gets a "..." text and the loop ends, so 9 child entries give six
            // avatars followed by the dots.
            if (holder.userIconContainer.getChildCount() >= 6) {
                TextView textView = new TextView(activityRef.get());
                textView.setText("...");
                holder.userIconContainer.addView(textView);
                break;
            }

            ImageView imageView = new ImageView(activityRef.get());
            // Each avatar is 30 dp square with a 6 dp gap on its right, and its default circle
            // drawable is set before loadUserCircle is called.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(30), DensityUtil.dp2px(30));
            layoutParams.rightMargin = DensityUtil.dp2px(6);
            imageView.setImageResource(R.drawable.base_default_user_circle);
            ImageLoadUtils.loadUserCircle(imageView, praiseChildList.getAvatarX());
            imageView.setOnClickListener(v -> onChildUserClick(praiseChildList, v));
            holder.userIconContainer.addView(imageView, layoutParams);
        }

    }

    private void onUserClick(PraiseList data, View v) {
        // Looks up the service by its class's simple name and opens the profile of the item's main
        // user.
        MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        service.openUserInfoActivity(activityRef.get(), data.getUser_id());
    }

    private void onChildUserClick(PraiseList.PraiseChildList data, View v) {
        // Works like onUserClick, but for one of the extra users shown in the container.
        MineService service = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        service.openUserInfoActivity(activityRef.get(), data.getUser_id());
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Lays this section of the DelegateAdapter out as a single-column linear list.
        return new LinearLayoutHelper();
    }

    @Override
    public int getItemCount() {
        return praiseList != null ? praiseList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders made by createItemHolder.
        bindItem((PraiseItemHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    class PraiseItemHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ImageView imageView;
        private ImageView stateView;
        private TextView titleView;
        private TextView createTimeView;
        private TextView desView;
        private LinearLayout userIconContainer;

        /**
         * Looks up the row's views once, so bindItem can reuse them each time the row is recycled.
         */
        PraiseItemHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.message_praise_item_icon);
            imageView = itemView.findViewById(R.id.message_praise_item_image);
            stateView = itemView.findViewById(R.id.message_praise_item_state);
            titleView = itemView.findViewById(R.id.message_praise_item_title);
            createTimeView = itemView.findViewById(R.id.message_praise_item_createtime);
            desView = itemView.findViewById(R.id.message_praise_item_des);
            userIconContainer = itemView.findViewById(R.id.message_praise_item_user_icon_container);
        }
    }
}
