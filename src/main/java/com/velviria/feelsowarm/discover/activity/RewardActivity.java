/*
 * Lets the signed-in user send a coin gift to the author of a content item and shows who has
 * rewarded it. start checks login and that the author is someone else, then passes a trimmed copy
 * of the item in the intent. initData finds the views and builds the rank list, and initViews
 * reads the item, shows the author, and requests the coin balance and the reward rank.
 * submitReward checks the selected gift against the balance and either opens a purchase dialog or
 * sends the reward. A success lowers the local balance, posts an update event and reloads the
 * rank, and balance updates also arrive over the event bus.
 */
package com.velviria.feelsowarm.discover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.ContentRewardRankModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.NcoinData;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.core.bean.reward.RewardGiftListModel;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.BuyGunDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.discover.R;
import com.velviria.feelsowarm.discover.adapter.RewardListAdapter;
import com.velviria.feelsowarm.discover.ui.RewardingItemsViewNew;
import com.velviria.feelsowarm.service.helper.LoginChecker;
import com.velviria.feelsowarm.service.ncoin.NcoinService;
import com.velviria.feelsowarm.service.user.UserService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RewardActivity extends BaseWarmFeelingActivity implements View.OnClickListener, IOnItemClickListener {
    private RecyclerView rewardList;
    private ImageView avatarView;
    private TextView nicknameView;
    private ViewGroup rechargeView;
    private TextView coinSumText;

    private PublicItemBaseModel item;
    private Button rewardButton;
    private RewardingItemsViewNew coinPayList;
    private RewardListAdapter rewardAdapter;

    /**
     * Gift of the last submit, kept so that onRewardSuccess can subtract its cost.
     */
    private RewardGiftListModel.GiftBean selectedGift;
    /**
     * Stays 0 until the balance request returns, so until then any gift with a positive cost opens
     * the purchase dialog instead of being sent.
     */
    private int coinBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    /**
     * Logs the click before the login check, so it is counted even when the user is not logged in
     * or is the author.
     */
    public static void start(Activity context, PublicItemBaseModel model) {
        MobclickAgent.onEvent(context, "V080_Find_content_rewardbutton_click");

        if (!LoginChecker.checkLoginOrPrompt(context)) {
            return;
        }

        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        // Objects.equals also handles a null id on either side.
        if (Objects.equals(model.getUserId(), userService.getUserInfo(context).getId())) {
            ToastUtils.getInstance().show(context, R.string.no_reward_to_self);
            return;
        }

        // Only the six fields used here are copied into a new model, and that copy is put in the
        // intent as a serializable extra under key_data_.
        PublicItemBaseModel clone = new PublicItemBaseModel();
        clone.setId(model.getId());
        clone.setUserId(model.getUserId());
        clone.setObjType(model.getObjType());
        clone.setAvatar(model.getAvatar());
        clone.setUserName(model.getUserName());
        clone.setTitle(model.getTitle());

        Intent intent = new Intent(context, RewardActivity.class);
        intent.putExtra("key_data_", clone);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.discover_activity_reward;
    }

    @Override
    protected void initViews() {
        // 检查传过来的数据
        item = (PublicItemBaseModel) getIntent().getSerializableExtra("key_data_");
        // Without the extra there is nothing to reward. The method returns before loadRewardRank,
        // which reads item.
        if (item == null) {
            runOnUiThread(this::finishActivity);
            return;
        }
        // avatarView and nicknameView are found in initData, which has to run before this.
        ImageLoadUtils.loadUserCircle(avatarView, item.getAvatar());
        nicknameView.setText(item.getUserName());

        // 发现内容/打赏/钱包余额顶部
        loadCoinBalance();

        // 打赏列表
        loadRewardRank();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    protected void initData() {
        coinPayList = findViewById(R.id.discover_coin_pay_list);
        coinSumText = findViewById(R.id.discover_reward_coin_sum);
        rewardList = findViewById(R.id.discover_reward_list);
        rewardButton = findViewById(R.id.discover_reward_btn);
        rewardButton.setOnClickListener(this);
        avatarView = findViewById(R.id.discover_artical_user_iv);
        nicknameView = findViewById(R.id.discover_artical_user_nickname);
        rechargeView = findViewById(R.id.discover_coin_pay_go_recharge);
        rechargeView.setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.discover_reward_title);
        }

        initRewardList();
    }

    private void loadCoinBalance() {
        HttpApi.requestNcoinData(getActivity(), getClass().getSimpleName(), this::onCoinBalanceLoaded);
    }

    private void onCoinBalanceLoaded(NcoinData rst) {
        if (rst == null) {
            return;
        }
        // A null result leaves the balance at its previous value, which is 0 at first.
        coinBalance = rst.getRechargeCionBalance();
        coinSumText.setText(String.valueOf(coinBalance));
    }

    private void loadRewardRank() {
        HttpApi.requestContentRewardRank(this, getClass().getSimpleName(), item.getId(), item.getObjType(),
                this::onRewardRankLoaded);
    }

    private void onRewardRankLoaded(ContentRewardRankModel rst) {
        if (rst == null) {
            return;
        }
        List<ContentRewardRankModel.Rank> ranks = rst.getList();
        // A null or empty rank list leaves the adapter as it was, so a reload after a reward never
        // clears earlier ranks.
        if (ranks == null || ranks.size() == 0) {
            return;
        }
        rewardAdapter.setRanks(ranks);
    }

    private void initRewardList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rewardList.setLayoutManager(layoutManager);
        rewardAdapter = new RewardListAdapter(this);
        rewardList.setAdapter(rewardAdapter);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity. Only the reward button and the recharge area have this
        // class as their click listener.
        if (view == rewardButton) {
            submitReward();
        } else if (view == rechargeView) {
            ((NcoinService) Router.getInstance().getService(NcoinService.class.getSimpleName())).goNcoinActivity(this);
        }
    }

    private void submitReward() {
        selectedGift = coinPayList.getSelectItem();
        if (selectedGift == null) {
            ToastUtils.getInstance().show(this, R.string.please_select_reward_gift);
            return;
        }

        // Compares the gift's cost with the local balance. With 50 coins, a 60-coin gift opens the
        // purchase dialog, while a 50-coin gift is sent.
        if (selectedGift.getCoin() > coinBalance) {
            BuyGunDialog dialog = new BuyGunDialog(getActivity());
            dialog.setListener(this);
            dialog.show();
            return;
        }

        // The third argument is the constant 3, and the rest identify the gift, the author and the
        // item. The result goes to onRewardResult.
        HttpApi.sendReward(getActivity(), getClass().getSimpleName()
                , 3
                , selectedGift.getId()
                , item.getUserId()
                , item.getId()
                , item.getObjType()
                , item.getTitle()
                , rst -> RewardActivity.this.onRewardResult(rst));
    }

    private void onRewardResult(StateResult rst) {
        // Null results and network errors share one toast. Otherwise an active state counts as
        // success, and anything else shows the server's message.
        if (rst == null || rst.isNetError()) {
            ToastUtils.getInstance().show(getActivity(), R.string.discover_reward_net_error);
            return;
        }
        if (rst.isStateActive()) {
            onRewardSuccess();
        } else {
            ToastUtils.getInstance().show(getActivity(), rst.getMsg());
        }
    }

    private void onRewardSuccess() {
        ToastUtils.getInstance().show(getActivity(), R.string.discover_reward_success);
        // The balance is lowered locally without a new request. For example, 100 coins minus a
        // 30-coin gift shows 70.
        coinBalance -= selectedGift.getCoin();
        coinSumText.setText(String.valueOf(coinBalance));
        postCoinUpdateEvent();
        loadRewardRank();
    }

    private void postCoinUpdateEvent() {
        EventMessage message = new EventMessage();
        // Other listeners get the author id as the action and the item id as the data under the
        // reward update code.
        message.setCode(PublicConstants.statusRewardUpdateHash);
        message.setAction(item.getUserId());
        message.setData(item.getId());
        EventBusUtils.post(message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventMessage message) {
        // Only a coin update that carries a UserInfo replaces the balance; other messages are
        // ignored.
        if ("user_data_coin_update_".equals(message.getAction()) && message.getData() instanceof UserInfo) {
            UserInfo userInfo = UserInfo.class.cast(message.getData());
            coinBalance = userInfo.getMRechargeCionBalance();
            coinSumText.setText(String.valueOf(coinBalance));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBusUtils.unregister(this);
    }

    @Override
    public void onItemClick(View view, int type, Object targetData, Object position) {
        // Only type 0 is handled. The recharge screen opens only when the click comes from the
        // purchase dialog with a null position, and 10 is passed as given.
        if (type != 0) {
            return;
        }
        // 充值确认
        if (targetData instanceof BuyGunDialog && position == null) {
            ((NcoinService) Router.getInstance().getService(NcoinService.class.getSimpleName()))
                    .goRechargeActivity(getActivity(), 10);
        }
    }
}
