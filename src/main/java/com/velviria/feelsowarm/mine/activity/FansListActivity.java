/*
 * Shows a paged list of followers for the user id passed in the intent. The title reads as the
 * viewer's own followers or as another user's. setupFansList wires the recycler view and its
 * load-more listener, then initViews loads the first page. Each load requests the page in pageNo,
 * advances it, and appends the results through the adapter. A page of exactly 20 keeps load-more
 * on, and a shorter one ends it. Follow-status events from the event bus update matching rows
 * while the activity is registered between onCreate and onDestroy.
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
import com.velviria.feelsowarm.mine.adapter.MineFansListAdapter;
import com.velviria.feelsowarm.mine.model.FansListModel;
import com.velviria.feelsowarm.service.helper.LoginChecker;
import com.velviria.feelsowarm.service.user.UserService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansListActivity extends BaseWarmFeelingActivity {
    private static final String TAG = "FansListActivity";

    private SwipeMenuRecyclerView recyclerView;
    private MineFansListAdapter adapter;

    /**
     * Next page to request, starting at 1. It advances on every loadFans call whether or not that
     * call succeeds.
     */
    private int pageNo = 1;
    private String userId;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_fans_list_activity;
    }

    /**
     * Does nothing when userId is empty or the login check fails; otherwise the id travels under
     * key_userId_.
     */
    public static void start(Activity activity, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (!LoginChecker.checkLoginOrPrompt(activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("key_userId_", userId);
        intent.setClass(activity, FansListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setupFansList();
        userId = getIntent().getStringExtra("key_userId_");
        // Comparing userId with the signed-in user's id picks the title and decides whether the
        // focus tips view is shown.
        UserInfo userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(getActivity());
        String title;
        if(userId.equals(userInfo.getId())){
            title = getString(R.string.mine_myfans);
            findViewById(R.id.mine_fans_list_focus_tips).setVisibility(View.VISIBLE);
        }else{
            title = getString(R.string.mine_otherfans);
        }
        TextView textView = findViewById(R.id.mine_fans_list_title);
        textView.setText(title);

        // setupFansList runs first because the load callbacks use recyclerView and adapter.
        loadFans();
    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.mine_fans_list);

        findViewById(R.id.mine_fans_list_back).setOnClickListener(this::onBackClick);

        StatusBarUtil.setLightStatusBar(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), findViewById(R.id.mine_fans_list_top));
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    /**
     * Needs recyclerView, which initData assigns. loadMoreFinish(false, true) marks the list as
     * having more, so reaching the end calls loadFans.
     */
    private void setupFansList() {
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(Objects.requireNonNull(getActivity()));
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MineFansListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.loadMoreFinish(false, true);
        recyclerView.setLoadMoreListener(this::loadFans);
    }

    public void showFans(List<FansListModel.ListBean> fans) {
        adapter.addUsers(fans);
    }

    private void loadFans() {
        // The post-increment sends the current page, for example 1, and leaves pageNo at 2 for the
        // next scroll; 20 is the page size checked below.
        MineApi.getFansList(this, TAG, userId, pageNo++, 20, new JsonStreamCallback<FansListModel>() {
            @Override
            public void onSuccess(Response<FansListModel> response) {
                FansListModel model = response.body();
                // A null or empty page calls loadMoreFinish(true, false), which reports an empty
                // result with nothing more to load.
                if (model == null || model.getList() == null || model.getList().isEmpty()) {
                    recyclerView.loadMoreFinish(true, false);
                    return;
                }

                showFans(model.getList());

                // A full page of 20 may have more after it; 13 entries, for example, stop further
                // loading.
                recyclerView.loadMoreFinish(false, model.getList().size() == 20);

            }

            @Override
            public void onError(Response<FansListModel> response) {
                super.onError(response);
                // After a failure, load-more is closed the same way as for an empty page.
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


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // Only follow-update events are handled. Extra is cast to the user id and data to the new
        // follow flag without a type check.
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
        // saveState runs before super.onCreate; the bus registration made after it is undone in
        // onDestroy.
        saveState();
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);

    }
}
