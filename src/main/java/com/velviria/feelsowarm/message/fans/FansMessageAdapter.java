/*
 * Binds each fan into a row showing avatar, name line, signature, last login time and a follow
 * button, reading from the list that FansFragment owns and changes. Tapping the avatar opens that
 * user's profile through the router's MineService. Tapping the button sends a follow toggle
 * through HttpApi, and onFollowResult updates the model's status, rebinds the row and tells the
 * listener. The activity is held weakly, so pending callbacks do not keep it alive.
 */
package com.velviria.feelsowarm.message.fans;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.service.mine.MineService;

import java.lang.ref.WeakReference;
import java.util.List;

public class FansMessageAdapter extends DelegateAdapter.Adapter{

    /**
     * activityRef.get() returns null once the activity is collected; the profile and follow calls
     * receive whatever it returns.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Not copied; the fragment's clear and addAll calls change what this adapter shows.
     */
    private List<FansListModel.FansModel> fans;
    /**
     * Told after a follow succeeds, with this adapter as itemData.
     */
    private IOnItemClickListener listener;

    public FansMessageAdapter(Activity activity, List<FansListModel.FansModel> fans) {
        this.fans = fans;
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One vertical linear section inside the DelegateAdapter of the VirtualLayoutManager.
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((FanItemHolder) holder, position);
    }

    @NonNull
    public FanItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.message_fans_list_item_layout, parent, false);
        return new FanItemHolder(rootView);
    }

    public void bindItemHolder(@NonNull FanItemHolder holder, int position) {
        // The row's model comes from the holder's layout position rather than from the position
        // argument; a null entry stops binding before any view is set.
        final FansListModel.FansModel model = fans.get(holder.getLayoutPosition());

        if (model == null)
            return;

        holder.signatureView.setText(model.getSignature());

        SpannableStringBuilder spannableContent = new SpannableStringBuilder();
        // The name line is the user name, a space, then a fixed suffix, built as a
        // SpannableStringBuilder.
        spannableContent
                .append(model.getUser_name())
                .append(" ")
                .append("关注了你");
        holder.nicknameView.setText(spannableContent);

        String lastLoginTime = model.getLast_login_at();
        // A null or empty login time clears the view instead of showing the label alone.
        lastLoginTime = TextUtils.isEmpty(lastLoginTime) ? "" : "最后登录: " + lastLoginTime;
        holder.loginTimeView.setText(lastLoginTime);

        ImageLoadUtils.loadAvatar(holder.avatarView, model.getAvatar());
        // Both click listeners are set again on every bind and capture this row's model, so a
        // recycled row acts on the fan it now shows.
        holder.avatarView.setOnClickListener(view -> {
            openUserInfo(model, view);
        });

        // There are three button states. Both flags true gives the mutual label; isFollowedTa
        // alone gives the has-follow label; anything else, such as isFollowedMe true with
        // isFollowedTa false, gives the plain follow label, unselected.
        if (model.isFollowedMe() && model.isFollowedTa()) {
            holder.followButton.setText(R.string.base_mutual_follow);
            holder.followButton.setSelected(true);
        } else if (model.isFollowedTa() && !model.isFollowedMe()) {
            holder.followButton.setText(R.string.base_has_follow);
            holder.followButton.setSelected(true);
        } else {
            holder.followButton.setText(R.string.base_follow);
            holder.followButton.setSelected(false);
        }

        holder.followButton.setOnClickListener(view -> {
            followUser(model, view);
        });
    }

    private void openUserInfo(FansListModel.FansModel model, View view) {
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        mineService.openUserInfoActivity(activityRef.get(), model.getUser_id());
    }

    private void followUser(FansListModel.FansModel model, View view) {
        // The adapter's simple class name serves as the request tag.
        HttpApi.changeFollowState(activityRef.get(), FansMessageAdapter.class.getSimpleName(), model.getUser_id(), result -> {
            onFollowResult(model, view, result);
        });
    }

    /**
     * Success sets the model's follow flag and rebinds its row wherever it is now, so the bind
     * shows it (mutual when they already follow the current user). A network error shows a toast.
     * Any other unsuccessful result leaves the button untouched.
     */
    private void onFollowResult(FansListModel.FansModel model, View view, StateResult result) {
        if (result.isNetError()) {
            ToastUtils.getInstance().show(activityRef.get(), R.string.base_follow_fail);
        } else if (result.isSuccess() && result.isStateActive()) {
            // Status is set to 1 on an active result and to 0 on an inactive one, and the row is
            // then rebound from the model.
            model.setStatus(1);
            notifyItemChanged(fans.indexOf(model));

            if (listener != null) {
                // Position 0 and a null clickData carry nothing; FansFragment only checks that
                // itemData is this adapter.
                listener.onItemClick(view, 0, this, null);
            }
        } else if (result.isSuccess() && result.isNotActive()) {
            model.setStatus(0);
            notifyItemChanged(fans.indexOf(model));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return fans == null ? 0 : fans.size();
    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the five subviews once per inflated row, so binding needs no further findViewById
     * calls.
     */
    class FanItemHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView nicknameView;
        private TextView signatureView;
        private TextView followButton;
        private TextView loginTimeView;

        FanItemHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.message_fans_item_user_iv);
            nicknameView = itemView.findViewById(R.id.message_fans_item_user_nickname);
            signatureView = itemView.findViewById(R.id.message_fans_item_user_description);
            followButton = itemView.findViewById(R.id.message_fans_item_follow_button);
            loginTimeView = itemView.findViewById(R.id.message_fans_item_login_time);
        }
    }
}
