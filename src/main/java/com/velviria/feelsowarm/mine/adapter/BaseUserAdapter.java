/*
 * Shows users with a follow button and handles following them. addUsers records each user's row
 * under their id, so updateFollowStatus can restyle one row from outside. followUser sends the
 * request, and its callback stores the returned status, broadcasts it on the event bus and redraws
 * the row held in the shared position field. bindFollowButton turns a user's status and
 * is_followed values into the button's text, text colour and background.
 */
package com.velviria.feelsowarm.mine.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.model.BaseUserModel;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseUserAdapter<VH extends RecyclerView.ViewHolder, T extends BaseUserModel>
        extends RecyclerView.Adapter<VH> {

    private List<T> users;
    private Activity activity;

    /**
     * Set by every followUser call and read by the follow callback to pick the row to redraw. Each
     * later call overwrites it, and -1 means no follow has been started.
     */
    private int position = -1;

    /**
     * The signed-in user is looked up once at construction, and followUser compares its id to stop
     * users following themselves.
     */
    private UserInfo userInfo;

    /**
     * Maps a user id to its row. Example: with 4 users loaded, a page of two more maps them to
     * rows 4 and 5. A repeated id keeps the later row.
     */
    private Map<String, Integer> userPositions;

    public BaseUserAdapter(Activity activity) {
        this.activity = activity;

        users = new ArrayList<>();

        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(activity);

        userPositions = new HashMap<>();
    }

    public void addUsers(List<T> users) {
        int position = this.users.size();

        for (T u : users) {
            userPositions.put(u.getUser_id(), position++);
        }

        this.users.addAll(users);
        notifyDataSetChanged();
    }

    public void updateFollowStatus(String userId, boolean isFollow) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (!userPositions.containsKey(userId)) {
            return;
        }

        // containsKey was checked just above, so the stored row index is present to unbox.
        int position = userPositions.get(userId);
        BaseUserModel baseUserModel = users.get(position);

        // 1 marks the user as followed and 0 as not followed, which are the values
        // bindFollowButton distinguishes.
        baseUserModel.setStatus(isFollow ? 1 : 0);

        notifyItemChanged(position);
    }

    public void openUserInfo(String target) {
        MineService mineService = (MineService) Router.getInstance().getService(MineService.class.getSimpleName());
        mineService.openUserInfoActivity(activity, target);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public List<T> getUsers() {
        return users;
    }

    public void followUser(int position) {
        BaseUserModel user = users.get(position);
        Activity act = activity;
        if (act == null) {
            return;
        }

        String me = userInfo.getId();

        // Following oneself is refused with a toast before any request or position change.
        if (me.equals(user.getUser_id())) {
            ToastUtils.getInstance().show(act, R.string.base_follow_myself_error);
            return;
        }

        this.position = position;

        // The request is tagged with the concrete adapter's simple class name. The callback keeps
        // the same user object, so the reply updates that object directly.
        HttpApi.follow(act, getClass().getSimpleName(), user.getUser_id(), result -> onFollowResult(user, result));
    }

    private void onFollowResult(BaseUserModel user, StateResult result) {
        // The server's status replaces the local one. A status of 1 is broadcast as followed, and
        // any other value as not followed.
        user.setStatus(result.getStatus());

        sendFollowEvent(user.getUser_id(), result.getStatus() == 1);

        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /** Broadcasts the new follow state of the given user. */
    private void sendFollowEvent(String followId, boolean isFollow) {
        EventMessage follow = new EventMessage();
        follow.setCode(PublicConstants.userFollowUpdateHash);
        // Receivers get the follow state as the data and the user id as the tag.
        follow.setData(isFollow);
        follow.setTag(followId);

        EventBusUtils.post(follow);
    }

    @Override
    public long getItemId(int position) {
        // The row index itself serves as the item id.
        return position;
    }

    public void bindFollowButton(TextView followButton, BaseUserModel user) {
        int status = user.getStatus();
        int sstatus = user.getIs_followed();

        // These stay 0 when no case below matches, for example status 1 with is_followed 2. In
        // that case the button keeps whatever it showed before.
        int backgroundResource = 0;
        int textColor = 0;
        int res = 0;

        // For a followed user, grey text on the followed background is used, and the string then
        // depends on is_followed.
        if (status == 1 && sstatus == 1) {
            textColor = 0xff666666;
            backgroundResource = R.drawable.mine_focused_btn_bg;
            res = R.string.mine_focused_state_has_follow_eashother;
        }

        if (status == 1 && sstatus == 0) {
            textColor = 0xff666666;
            backgroundResource = R.drawable.mine_focused_btn_bg;
            res = R.string.mine_focused_state_has_follow;
        }

        if (status == 0) {
            textColor = Color.WHITE;
            backgroundResource = R.drawable.base_btn_background;
            res = R.string.mine_focused_state_has_to_follow;
        }

        if (backgroundResource != 0 && res != 0) {
            followButton.setBackgroundResource(backgroundResource);
            followButton.setText(res);
            followButton.setTextColor(textColor);
        }
    }
}
