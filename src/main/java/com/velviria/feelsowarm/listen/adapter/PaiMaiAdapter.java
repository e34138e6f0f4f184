/*
 * Lists the users queued for the microphone in a vertical vlayout section. Rows are numbered from
 * 1, the current user's number is tinted, users who are also guests get a badge, and when
 * showActions is set each row has a button to call the user up. The constructor fetches the
 * current user once through the router's UserService and copies the guest ids once from the guest
 * list. Tapping the button reports the queue id to the listener and records it in pendingIds,
 * which keeps the row in the "待接受" state across rebinds until removePendingId drops it.
 */
package com.velviria.feelsowarm.listen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.image.GlideLoader;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.bean.GuestModel;
import com.velviria.feelsowarm.listen_component.bean.RowWheatModel;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description <p>排麦列表的Adapter<p/>
 */
public class PaiMaiAdapter extends DelegateAdapter.Adapter<PaiMaiAdapter.PaiMaiHolder> {

    private Context context;
    /**
     * Queue entries are held by reference; a null list gives zero rows.
     */
    private List<RowWheatModel.ListModel> micList;
    // 嘉宾的Id列表
    private List<String> guestIds;
    // 正在排麦的
    private List<String> pendingIds = new ArrayList<>();
    // 是否显示上麦按钮
    private boolean showActions;
    private IOnItemClickListener listener;
    // 用户信息
    private UserInfo currentUser;

    /**
     * guestList must be non-null because collectGuestIds iterates it directly. Only the ids are
     * copied, so later changes to that list are not seen.
     */
    public PaiMaiAdapter(Context context, List<RowWheatModel.ListModel> pmList,
                         List<GuestModel> guestList, boolean showActions) {
        this.guestIds = new ArrayList<>();
        this.context = context;
        this.micList = pmList;
        this.showActions = showActions;
        collectGuestIds(guestList);

        // 用户信息
        currentUser = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName()))
                .getUserInfo(context);
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    // 收集嘉宾的Id
    private void collectGuestIds(List<GuestModel> guestList) {
        for (GuestModel guestModel : guestList) {
            guestIds.add(guestModel.getUserId());
        }
    }

    /**
     * 从待接受列表中移除
     *
     * @param wf_id 队列id
     */
    public void removePendingId(String wf_id) {
        // ArrayList.remove drops only the first matching entry. All rows are then rebound, so any
        // row whose id is no longer pending shows "上麦" again.
        if (pendingIds != null) {
            pendingIds.remove(wf_id);
            notifyDataSetChanged();
        }
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public PaiMaiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listen_live_mai_item, parent, false);
        return new PaiMaiHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaiMaiHolder holder, int position) {
        // The row number comes from the adapter position plus one; for example, position 0 shows
        // "1".
        final RowWheatModel.ListModel micModel = micList.get(holder.getAdapterPosition());
        // 设置排数
        holder.numberView.setText(String.valueOf(holder.getAdapterPosition() + 1));

        // 设置显示红色
        if ((currentUser != null) && currentUser.getId().equals(micModel.getUserId())) {
            // The match is by user id against the logged-in user; with no logged-in user, every
            // row gets the second colour.
            holder.numberView.setTextColor(Color.parseColor("#FE4278"));
        } else {
            holder.numberView.setTextColor(Color.parseColor("#CBCBCB"));
        }

        // 显示嘉宾标识的
        if (currentUser != null && guestIds.contains(micModel.getUserId())) {
            // The badge needs a logged-in user and the row's user id among the ids copied from the
            // guest list.
            holder.descView.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        // 显示上麦按钮的
        if (showActions) {
            holder.attentionButton.setVisibility(View.VISIBLE);
            // 判断是否在队列中
            if (pendingIds.contains(micModel.getWf_id())) {
                // The button's label and selection are reset from pendingIds on every bind, so a
                // recycled view never keeps the previous row's state.
                holder.attentionButton.setText("待接受");
                holder.attentionButton.setSelected(true);
            } else {
                // 未在队列中
                holder.attentionButton.setSelected(false);
                holder.attentionButton.setText("上麦");
            }

        } else {
            holder.attentionButton.setVisibility(View.GONE);
        }

        // 用户名字
        holder.usernameView.setText(micModel.getUserName());

        // 用户头像
        GlideLoader.loadUrlImageToRound(context, holder.avatarView, micModel.getAvatar(), R.drawable.base_default_user_circle);

        // The listener receives type 1, this adapter and the queue id. The button then switches to
        // pending at once, without waiting for any reply. Each tap appends the id again, so the
        // list can hold repeats.
        holder.attentionButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.attentionButton, 1, this, micModel.getWf_id());
            }

            // 设置自己是待接受状态
            holder.attentionButton.setSelected(true);
            holder.attentionButton.setText("待接受");
            pendingIds.add(micModel.getWf_id());
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return micList == null ? 0 : micList.size();
    }

    /**
     * Caches the five child views of listen_live_mai_item, looked up once per holder.
     */
    public static class PaiMaiHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView usernameView;
        private ImageView avatarView;
        private Button attentionButton;
        private View descView;

        public PaiMaiHolder(View itemView) {
            super(itemView);
            attentionButton = itemView.findViewById(R.id.listen_live_mai_guest_attention);
            descView = itemView.findViewById(R.id.listen_live_mai_item_desc);

            numberView = itemView.findViewById(R.id.listen_live_mai_item_number);
            usernameView = itemView.findViewById(R.id.listen_live_intro_mai_username);
            avatarView = itemView.findViewById(R.id.listen_live_mai_guest_head);

        }
    }
}
