/*
 * Shows a paged list of the users followed by the user id passed in the intent. The title reads as
 * the viewer's own follows or as another user's. initRecyclerView wires the list and its load-more
 * listener, then initViews resolves the user service, sets the title and loads the first page.
 * Each load requests the page in pageNo, advances it, and appends the results through the adapter.
 * A page of exactly 20 keeps load-more on, and a shorter, empty or failed reply ends it.
 * Follow-status events from the event bus update matching rows while the activity is registered
 * between onCreate and onDestroy.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.adapter.MineFocusedListAdapter;
import com.velviria.feelsowarm.mine.model.FollowListModel;
import com.velviria.feelsowarm.service.helper.LoginChecker;
import com.velviria.feelsowarm.service.user.UserService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FocusActivity extends BaseWarmFeelingActivity {
    private static final String TAG = "FocusActivity";

    private SwipeMenuRecyclerView recyclerView;
    private MineFocusedListAdapter adapter;
    /**
     * Id whose follows are listed, read from key_userId_.
     */
    private String userId;
    /**
     * Resolved in initViews before showFocusTitle uses it.
     */
    private UserService userService;
    private UserInfo userInfo;
    /**
     * Next page to request, starting at 1. It advances on every loadFocused call, including calls
     * that fail.
     */
    private int pageNo = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_focus_activity;
    }

    @Override
    protected void initHook() {
    }


    @Override
    protected void initViews() {
        initRecyclerView();
        // initRecyclerView runs first because the load callbacks use recyclerView and adapter.
        userId = getIntent().getStringExtra("key_userId_");
        userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // Any exception from the title setup or the first load is only printed. If showFocusTitle
        // throws, loadFocused is skipped and the page stays without a title or list.
        try {
            showFocusTitle();
            loadFocused();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs userService. It compares userId with the id from getUserInfo() to choose between the
     * own and other-user title, and keeps userInfo in the field.
     */
    private void showFocusTitle() {
        userInfo = userService.getUserInfo();
        String title;
        if(userId.equals(userInfo.getId())){
            title = getString(R.string.mine_myfocus);
        }else{
            title = getString(R.string.mine_otherfocus);
        }
        TextView textView = findViewById(R.id.mine_focused_list_title);
        textView.setText(title);
    }

    /**
     * The login prompt comes before the id check, so a signed-out user is prompted even when
     * userId is empty.
     */
    public static void start(Activity activity, String userId) {
        //检查登录
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_userId_", userId);
        intent.setClass(activity, FocusActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Needs recyclerView from initData. loadMoreFinish(false, true) marks the list as having more,
     * so reaching the end calls loadFocused.
     */
    private void initRecyclerView() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MineFocusedListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.loadMoreFinish(false, true);
        recyclerView.setLoadMoreListener(this::loadFocused);
    }

    public void showFocused(List<FollowListModel.ListBean> focuses) {
        adapter.addUsers(focuses);
    }

    private void loadFocused() {
        // Sends the current page and leaves pageNo one higher; page 1 leads to 2 on the next
        // scroll, with 20 entries per page.
        MineApi.getFollowList(this, TAG, userId, pageNo++, 20, new JsonStreamCallback<FollowListModel>() {
            @Override
            public void onSuccess(Response<FollowListModel> response) {
                FollowListModel model = response.body();
                // A null or empty page calls loadMoreFinish(true, false): the result is empty and
                // nothing more loads.
                if (model == null || model.getList() == null || model.getList().isEmpty()) {
                    recyclerView.loadMoreFinish(true, false);
                    return;
                }

                showFocused(model.getList());

                // Exactly 20 entries keep load-more on; 7, for example, end it.
                recyclerView.loadMoreFinish(false, model.getList().size() == 20);
            }

            @Override
            public void onError(Response<FollowListModel> response) {
                // A failure closes load-more the same way as an empty page.
                recyclerView.loadMoreFinish(true, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either success or error and pairs with the saveState call in
                // onCreate.
                clearState();
            }
        });
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.mine_focused_list);
        findViewById(R.id.mine_focused_list_back).setOnClickListener(this::onBackClick);

        StatusBarUtil.setLightStatusBar(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), findViewById(R.id.mine_focused_list_top));
    }

    private void onBackClick(View v) {
        getActivity().finish();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // Only follow-update events are handled. Extra is cast to the user id and data to the
        // follow flag without checks.
        if (PublicConstants.userFollowUpdateHash == message.getCode()) {
            adapter.updateFollowStatus((String) message.getExtra(), (boolean) message.getData());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // saveState runs before super.onCreate; the bus registration after it is undone in
        // onDestroy.
        saveState();
        super.onCreate(savedInstanceState);

        EventBusUtils.register(this);

    }
}
