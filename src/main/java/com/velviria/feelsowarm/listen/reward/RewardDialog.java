/*
 * Bottom-anchored dialog that lets the signed-in user pick a coin amount and tip the host
 * described by the LiveModel passed to newInstance. Once the view exists it binds widgets, reads
 * the current user, then fetches the recharge balance and the list of coin options, building one
 * selectable button per option. Submitting compares the chosen option's coin with the last fetched
 * balance: too little opens RechargeDialog, otherwise FollowHelper.reward is called and, on
 * success, a RewardNotify is sent and the dialog closes. The chosen option travels as the tag of
 * the selected view, so selectItem must have run before submit can find it.
 */
package com.velviria.feelsowarm.listen.reward;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.NcoinData;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.base.http.GsonHelper;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.bean.MessageModel;
import com.velviria.feelsowarm.listen.bean.NcoinListModel;
import com.velviria.feelsowarm.listen.dialog.RechargeDialog;
import com.velviria.feelsowarm.listen.helper.FollowHelper;
import com.velviria.feelsowarm.service.live.LiveService;
import com.velviria.feelsowarm.service.ncoin.NcoinService;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.List;

import oms.mmc.util.LogUtil;

/**
 * Serves as click listener for the close, recharge and submit views, and as the item listener
 * handed to RechargeDialog so its callback reaches onItemClick.
 */
public class RewardDialog extends DialogFragment implements View.OnClickListener, IOnItemClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        return inflater.inflate(R.layout.listen_reward_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run first: initData and the async callbacks write into balanceText,
        // masterText and the two item rows, which would still be null otherwise.
        bindViews(view);
        // userInfo is read once here; the submit branch of onClick and sendReward both depend on
        // it.
        loadUserInfo();
        initData();
    }

    /**
     * Pattern passed to String.format with a single int argument, used for the balance label and
     * for every coin label.
     */
    private String coinFormat = "";
    /**
     * Last balance returned by loadBalance; it stays 0 until the first response, so until then any
     * positive coin choice counts as unaffordable and opens RechargeDialog.
     */
    private int rechargeBalance;
    private TextView balanceText;
    private LiveModel liveModel;
    private TextView masterText;
    private View closeButton;
    private View submitButton;
    private LinearLayout smallItemsLayout;
    private LinearLayout bigItemsLayout;
    /**
     * Options from FollowHelper.getNcoinList; each option's isBig decides which row it is added
     * to.
     */
    private List<NcoinListModel.NcoinList> coinList;
    private View rechargeButton;
    private UserInfo userInfo;
    /**
     * Currently chosen amount view; its tag holds the matching NcoinList, which the submit branch
     * reads back.
     */
    private View selectedItemView;

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is non-null here because the DialogFragment builds its dialog before
        // onStart.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Anchored to the bottom, full width and a fixed 258dp tall, converted to pixels for the
        // window params.
        params.height = DensityUtil.dp2px(258);
        window.setAttributes(params);

        int color = getResources().getColor(R.color.base_transparent_50_black);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        window.setBackgroundDrawable(colorDrawable);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    private void initData() {
        // Arguments come from newInstance under the key "data"; a dialog created another way
        // leaves liveModel null and the host name unset.
        if (getArguments() != null) {
            liveModel = (LiveModel) getArguments().getSerializable("data");
        }

        if (liveModel != null) {
            masterText.setText(liveModel.getUserName());
        }

        // The balance and the option list are requested side by side; each callback only updates
        // its own widgets, so the order in which they arrive does not matter.
        loadBalance();
        FollowHelper.getNcoinList(getActivity(), RewardDialog.class.getSimpleName(), new FollowHelper.RewardCallback.GetRewardListCallback() {
            @Override
            public void onReceive(List<NcoinListModel.NcoinList> list) {
                // A null list leaves both rows empty and coinList unchanged.
                if (list != null) {
                    coinList = list;
                    buildCoinItems();
                }
            }
        });
    }

    private void loadBalance() {
        // Called again after a successful reward to refresh the balance; a null response keeps the
        // previous balance and label.
        HttpApi.loadRechargeBalance(getActivity(), RewardDialog.class.getSimpleName(), new HttpApi.Helper.HttpResultCallback<NcoinData>() {
            @Override
            public void callback(NcoinData data) {
                if (data != null) {
                    // Stored for the affordability check in onClick as well as shown in
                    // balanceText.
                    rechargeBalance = data.getRechargeCionBalance();
                    balanceText.setText(String.format(coinFormat, data.getRechargeCionBalance()));
                }
            }
        });
    }

    /**
     * Stores the model under "data", where initData reads it back with getSerializable, so the
     * model must be Serializable.
     */
    public static RewardDialog newInstance(LiveModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", model);
        RewardDialog dialog = new RewardDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Makes two passes over coinList so every small option is added before any big one, keeping
     * list order within each row. Each new button is selected as it is created, so after both
     * loops the last big option is the default choice, or the last small one when there are no big
     * options; an empty list selects nothing.
     */
    private void buildCoinItems() {
        if (coinList != null) {
            int size = coinList.size();
            for (int i = 0; i < size; i++) {
                final NcoinListModel.NcoinList list = coinList.get(i);
                if (!list.isBig()) {
                    //小按钮
                    LinearLayout.LayoutParams params;
                    final TextView small = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.listen_reward_small_item, smallItemsLayout, false);
                    small.setText(String.format(coinFormat, list.getCoin()));
                    small.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the button that is already selected does nothing.
                            if (v != selectedItemView) {
                                selectItem(small, list);
                            }
                        }
                    });

                    selectItem(small, list);
                    // Small buttons are 54dp by 25dp with a 17dp gap to their right.
                    params = new LinearLayout.LayoutParams(DensityUtil.dp2px(54), DensityUtil.dp2px(25));
                    params.rightMargin = DensityUtil.dp2px(17);
                    smallItemsLayout.addView(small, params);
                }
            }
            for (int i = 0; i < size; i++) {
                final NcoinListModel.NcoinList list = coinList.get(i);
                if (list.isBig()) {
                    // Big options inflate a container holding a label and a Lottie view; clicks
                    // are taken on the label, while the container is what joins the row.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.listen_reward_big_item, bigItemsLayout, false);
                    final TextView big = (TextView) view.findViewById(R.id.listen_reward_big);
                    // buildAmountSpan enlarges and emphasises the first three characters of the
                    // label.
                    big.setText(buildAmountSpan(String.format(coinFormat, list.getCoin())));
                    setGoldIcon(big);
                    final LottieAnimationView lottieView = (LottieAnimationView) view.findViewById(R.id.listen_reward_animation);
                    big.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v != selectedItemView) {
                                selectItem(big, list);
                                // The option's own Lottie view is touched only when the selection
                                // actually changes.
                                lottieView.b();
                            }
                        }
                    });
                    selectItem(big, list);

                    bigItemsLayout.addView(view);
                }
            }
        }
    }

    private void loadUserInfo() {
        // UserService is looked up through the component Router by its class simple name; the
        // submit branch handles a null userInfo separately.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());
    }

    /**
     * Looks up every view used later and registers this dialog for close, recharge and submit; the
     * option buttons get their own listeners in buildCoinItems.
     */
    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.listen_reward_close);
        closeButton.setOnClickListener(this);
        balanceText = (TextView) view.findViewById(R.id.listen_reward_number);
        masterText = (TextView) view.findViewById(R.id.listen_reward_master);

        rechargeButton = view.findViewById(R.id.listen_reward_chong);
        rechargeButton.setOnClickListener(this);
        submitButton = view.findViewById(R.id.listen_reward_submit);
        submitButton.setOnClickListener(this);

        smallItemsLayout = (LinearLayout) view.findViewById(R.id.listen_reward_small_layout);
        bigItemsLayout = (LinearLayout) view.findViewById(R.id.listen_reward_big_layout);

    }

    /**
     * Bold-italic and a 40px absolute size both cover characters 0 to 3 (end exclusive), so txt
     * must be at least three characters long or setSpan throws.
     */
    private SpannableString buildAmountSpan(String txt) {
        //前三个字加粗斜体并放大
        SpannableString spannableString = new SpannableString(txt);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
        spannableString.setSpan(styleSpan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);
        spannableString.setSpan(sizeSpan, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * setCompoundDrawables, unlike the intrinsic-bounds variant, needs explicit bounds, so the
     * gold icon is sized to 22dp square before it is placed left of the label.
     */
    private void setGoldIcon(TextView big) {
        Drawable drawable = getResources().getDrawable(R.drawable.base_gold_icon);
        drawable.setBounds(0, 0, DensityUtil.dp2px(22), DensityUtil.dp2px(22));
        big.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        // A click on the view that is currently selected is ignored.
        if (selectedItemView == v) {
            return;
        }
        if (v == closeButton) {
            dismiss();
        } else if (v == submitButton) {
            // Without a signed-in user only a toast is shown and no reward is requested.
            if (userInfo == null) {
                LogUtil.d("test", "");
                ToastUtils.getInstance().show(getActivity(), "");
            } else {
                // The chosen option is recovered from the tag that selectItem put on the selected
                // view.
                Object top = selectedItemView != null ? selectedItemView.getTag() : null;
                if (top != null && top instanceof NcoinListModel.NcoinList) {
                    final NcoinListModel.NcoinList coin = (NcoinListModel.NcoinList) top;
                    // Example: choosing 10 coins with a balance of 5 opens RechargeDialog with
                    // this dialog as its listener; with a balance of 10 or more the reward request
                    // is sent.
                    if (coin.getCoin() > rechargeBalance) {
                        RechargeDialog dialog = new RechargeDialog(getActivity());
                        dialog.setListener(this);
                        dialog.show();
                    } else {
                        // Type 4 is sent for a live host and 5 otherwise; the same choice later
                        // decides how sendReward delivers the notice.
                        final int type = liveModel.isTypeLive() ? 4 : 5;
                        FollowHelper.reward(getActivity(), RewardDialog.class.getSimpleName(), type, coin.getId(), liveModel.getUserId(), new FollowHelper.RewardCallback.RewardResultCallback() {
                            @Override
                            public void onReceive(boolean rewardSuccess) {
                                // On success the balance is reloaded, the notice is sent and the
                                // dialog closes; a failure only shows a toast and leaves the
                                // dialog open for another try.
                                if (rewardSuccess) {
                                    LogUtil.d("test", "");
                                    ToastUtils.getInstance().show(getActivity(), "");
                                    loadBalance();
                                    sendReward(coin, type == 4);
                                    dismiss();
                                } else {
                                    ToastUtils.getInstance().show(getActivity(), "");
                                }
                            }
                        });
                    }
                } else {
                    // Reached when nothing is selected, for example when the option list never
                    // arrived.
                    LogUtil.d("test", "\u8bf7\u9009\u62e9\u4f60\u8981\u6253\u8d4f\u7684\u91d1\u989d");
                    ToastUtils.getInstance().show(getActivity(), "\u8bf7\u9009\u62e9\u4f60\u8981\u6253\u8d4f\u7684\u91d1\u989d");
                }
            }
        } else if (v == rechargeButton) {
            // Opens the recharge screen through NcoinService and closes this dialog.
            NcoinService ncoinService = (NcoinService) Router.getInstance().getService(NcoinService.class.getSimpleName());
            ncoinService.goRechargeActivity(getActivity());
            dismiss();
        }
    }

    /**
     * Keeps a single selected view: the new item is marked selected before the old one is cleared,
     * and the option is stored as the item's tag for submit to read. Passing the view that is
     * already selected would leave it unselected, which is why the click handlers skip that case.
     */
    private void selectItem(View item, NcoinListModel.NcoinList list) {
        item.setSelected(true);
        if (selectedItemView != null) {
            selectedItemView.setSelected(false);
        }
        selectedItemView = item;
        selectedItemView.setTag(list);
    }


    /**
     * Builds the notice from the current user, the host name and the chosen option.
     */
    private void sendReward(NcoinListModel.NcoinList coin, boolean isTypeLive) {
        RewardNotify currentMessage = new RewardNotify();
        currentMessage.setRewardSender(userInfo.getUserName());
        currentMessage.setRewardReceiver(liveModel.getUserName());
        currentMessage.setSenderAvatar(userInfo.getAvatar());
        currentMessage.setRewardCoin(coin.getCoin());
        // The option id picks the banner size RewardLayout draws: ids up to 2 give type 1, ids 5
        // and above give 3, and 3 or 4 give 2; for example id 4 yields a middle banner.
        if (coin.getId() <= 2) {
            currentMessage.setRewardType(1);
        } else if (coin.getId() >= 5) {
            currentMessage.setRewardType(3);
        } else {
            currentMessage.setRewardType(2);
        }
        // Receiver role is always 1 here, which RewardLayout uses to replace the receiver text.
        currentMessage.setRewardReceiverRole(1);//主播打赏
        // Non-live rewards go over EventBus, where a registered RewardLayout queues them; live
        // rewards are wrapped as JSON inside a type 10 MessageModel, which is itself turned into
        // JSON and sent to the host's room through LiveService.
        if (!isTypeLive) {
            EventBusHelper.post(currentMessage);
        } else {
            LiveService liveService = (LiveService) Router.getInstance().getService(LiveService.class.getSimpleName());
            MessageModel message = new MessageModel();
            message.setType(10);
            message.setMsg(GsonHelper.toJson(currentMessage));
            liveService.sendMessage(liveModel.getRoomId(), GsonHelper.toJson(message));
        }
    }

    @Override
    public void onItemClick(View view, int position, Object data, Object extra) {
        if (position == 0) {
            if (data instanceof RechargeDialog && extra == null) {
                NcoinService ncoinService = (NcoinService) Router.getInstance().getService(NcoinService.class.getSimpleName());
                ncoinService.goRechargeActivity(getActivity());
                dismiss();
            }
        }
    }
}
