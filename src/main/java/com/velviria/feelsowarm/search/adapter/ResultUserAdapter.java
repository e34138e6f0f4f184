/*
 * Shows user search results as a single-column section of a vlayout DelegateAdapter, with one row
 * for each ResultUser in the list passed in. Each bind fills the avatar, name, signature and fan
 * count, styles the follow button from the model's follow status, and attaches click handlers for
 * following and for opening the profile. A follow goes through login, user-id and self checks,
 * then an HTTP request whose callback writes the new status back into the same model object and
 * rebinds the section. The adapter keeps the caller's list by reference, so changes to that list
 * only appear after a notify call.
 */
package com.velviria.feelsowarm.search.adapter;

import android.app.Activity;
import android.graphics.Color;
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
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.http.UserHttpRequest;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.search.R;
import com.velviria.feelsowarm.search.api.SearchApi;
import com.velviria.feelsowarm.search.bean.SearchResultUserModel;
import com.velviria.feelsowarm.search.fragment.SearchResultFragment;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 搜索页面-搜索结果页-tab-用户
 */
public class ResultUserAdapter extends DelegateAdapter.Adapter{

    /**
     * Held weakly, so this adapter does not keep the activity from being garbage collected; each
     * use calls get() when it needs the context.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The caller's own list object: getItemCount treats null as empty, and onFollowResult changes
     * its elements in place.
     */
    private List<SearchResultUserModel.ResultUser> users;

    public ResultUserAdapter(Activity activity, List<SearchResultUserModel.ResultUser> users) {
        this.activityRef = new WeakReference<>(activity);
        this.users = users;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Places each user on its own row in a single vertical column.
        return new LinearLayoutHelper();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    @NonNull
    public UserViewHolder createUserViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing the parent
        // still lets the row's layout params be built for it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only UserViewHolder instances for this
        // adapter.
        bindUserItem((UserViewHolder) holder, position);
    }

    public void bindUserItem(@NonNull UserViewHolder holder, int position) {
        // Looks the item up by the position argument, which is local to this sub-adapter.
        SearchResultUserModel.ResultUser model = users.get(position);
        ImageLoadUtils.loadUserCircle(holder.avatarView,model.getAvatar());
        holder.nameView.setText(model.getUser_name());
        holder.signatureView.setText(model.getSignature());
        // Counts above 10000 are shown divided by 10000 with the 万 suffix, so 25000 takes this
        // branch, while exactly 10000 takes the plain branch and shows 粉丝：10000.
        if(model.getExtension().getFans_num() > 10000){
            holder.fansView.setText(String.format("粉丝：%1$s万", model.getExtension().getFans_num() / 10000));
        } else {
            holder.fansView.setText(String.format("粉丝：%1$s", model.getExtension().getFans_num()));
        }
        // A follow status of 1 means followed. Both branches set background, text color and text,
        // because a recycled holder may still carry the other state.
        if(model.getFollow_status() == 1){
            holder.followButton.setBackgroundResource(R.drawable.search_guanzhu_btn_background_sel);
            holder.followButton.setTextColor(activityRef.get().getResources().getColor(R.color.base_text_color_gray));
            holder.followButton.setText("已关注");
        } else {
            holder.followButton.setBackgroundResource(R.drawable.search_guanzhu_btn_background);
            holder.followButton.setTextColor(Color.WHITE);
            holder.followButton.setText("关注");
        }
        // The listeners are created again on every bind, so they capture this position's model
        // rather than one from an earlier use of the recycled holder.
        holder.followButton.setOnClickListener(v -> followUser(model,holder,v));
        holder.itemView.setOnClickListener(v -> openUserProfile(model,v));
    }

    /**
     * Looks up the row's views once, when the holder is created, so binds don't search the view
     * tree again.
     */
    class UserViewHolder extends RecyclerView.ViewHolder{

        private ImageView avatarView;

        private TextView  nameView;

        private TextView  signatureView;

        private TextView  fansView;

        private TextView  followButton;

        UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.search_fans_item_user_iv);
            nameView = itemView.findViewById(R.id.search_fans_item_user_nickname);
            signatureView = itemView.findViewById(R.id.search_fans_item_user_description);
            fansView = itemView.findViewById(R.id.search_fans_item_user_fans_num);
            followButton = itemView.findViewById(R.id.search_fans_item_follow_button);
        }
    }

    /**
     * Runs the checks in order, and any failed check ends the click: already followed, not logged
     * in, no current user id, then trying to follow oneself. Only after all of them does it send
     * the request.
     */
    private void followUser(SearchResultUserModel.ResultUser model,UserViewHolder holder,View v){
        if(model.getFollow_status() == 1){
            // A click on an already-followed user does nothing, so the button can't send a second
            // follow request.
            return;
        }
        // The user service is looked up from the component router by its simple class name.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if(!userService.isLogin(activityRef.get())){
            ToastUtils.getInstance().show(activityRef.get(), R.string.please_login_first);
            // Shows the login-required toast and then starts the login flow. The follow is not
            // resumed after login, so the user has to tap the button again.
            userService.goLogin(activityRef.get());
            return;
        }
        String userId = userService.getUserId(activityRef.get());
        if(TextUtils.isEmpty(userId)){
            // An empty user id ends the click without any toast.
            return;
        }
        if(TextUtils.equals(userId, model.getId())){
            ToastUtils.getInstance().show(activityRef.get(), R.string.no_focu_to_self);
            return;
        }
        // The result callback marks this model followed, so every later bind shows it.
        UserHttpRequest.followUser(activityRef.get(), SearchResultFragment.class.getSimpleName(), model.getId(), result -> onFollowResult(model, result));
    }

    /**
     * Success sets the model's follow status and rebinds, so its row shows the followed styling. A
     * network error shows a toast. A null result or any other failure leaves the button unchanged.
     */
    private void onFollowResult(SearchResultUserModel.ResultUser model, StateResult result){
        if(result != null && result.isSuccess()){
            model.setFollow_status(1);
            // Rebinds every row in this section, which restyles the button from the updated
            // status.
            notifyDataSetChanged();
        } else if(result != null && result.isNetError()){
            ToastUtils.getInstance().showStateMsg(activityRef.get(), result, R.string.internet_fail);
        }
    }

    /**
     * Opens the profile page of the user in this row, by that user's id, through the mine service.
     */
    private void openUserProfile(SearchResultUserModel.ResultUser model, View v){
        ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).openUserInfoActivity(activityRef.get(), model.getId());
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the section stays empty instead of failing.
        return users != null ? users.size() : 0;
    }
}
