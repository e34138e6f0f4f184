/*
 * Shows the summary screen a host sees after ending a live broadcast. The theme, listener count,
 * time since the stream started and cover image come from the LiveModel passed in the arguments
 * under "data". The reward-coin income is fetched asynchronously and formatted when it returns.
 * onCreate reads the model, initViews binds the views and initData fills them, so the views must
 * be bound before initData runs. Either button posts a close-live event, takes its own action and
 * finishes the host activity, while back-key presses are consumed on key-down.
 */
package com.velviria.feelsowarm.listen.close;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.DateUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.api.LiveApi;
import com.velviria.feelsowarm.listen.bean.NcoinBalanceModel;
import com.velviria.feelsowarm.service.mine.MineService;

import java.text.NumberFormat;

/**
 * 关闭直播页面
 */
public class CloseLiveFragment extends BaseWarmFeelingFragment {
    private LiveModel liveModel;
    private ImageView coverView;
    private TextView listenNumberView, timeView, ncoinView, themeView;
    private Button playbackButton, myPageButton;
    private final String actionNothing = "nothing", actionSave = "save", actionPublish = "publish";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, or with no "data" entry, liveModel stays null and initData stops
            // after styling the status bar.
            liveModel = (LiveModel) getArguments().getSerializable("data");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listen_close_live;
    }

    @Override
    protected void initData() {
        if (getActivity() != null) {

            StatusBarUtil.transparentStatusBar(getActivity());
            StatusBarUtil.fitStatusBarPadding(getActivity(),getView());
        }
        if (liveModel == null) {
            return;
        }

        themeView.setText(liveModel.getTheme());
        listenNumberView.setText(String.valueOf(liveModel.getExtend()
                                                         .getListenedNum()));

        // liveAt is treated as a Unix time in seconds: now 1,000,000,000,000 ms becomes
        // 1,000,000,000 s, and minus a liveAt of "999996400" that leaves 3,600 seconds for
        // formatDuration. liveAt must be a plain integer string, or Long.parseLong throws.
        long duration = (System.currentTimeMillis() / 1000 - Long.parseLong(liveModel.getLiveAt()));
        String time = DateUtils.formatDuration(duration);
        timeView.setText(time);

        ImageLoadUtils.loadUserCircle(coverView, liveModel.getImageUrl());

        // The coin total arrives through showNcoinBalance, and this class's simple name is passed
        // as the request tag.
        LiveApi.getRewardIncome(getActivity(), CloseLiveFragment.class.getSimpleName(), liveModel.getId(), this::showNcoinBalance);
    }

    /**
     * On success the formatted count is written and the coin view is made visible. On failure only
     * the server message, if there is one, is toasted, and the coin view keeps its layout
     * visibility.
     */
    private void showNcoinBalance(NcoinBalanceModel model) {
        if (!model.isRequestError()) {
            int coin = model.getCoin();
            //小于1000显示本身，否则取K处理，小数最多保留两位。
            if (coin >= 1000) {
                // The default-locale formatter trims trailing zeros: 1234 gives 1.234 and then
                // "1.23K", 1500 gives "1.5K" and 2000 gives "2K". Grouping separators appear from
                // a million coins upward, for example "1,234K" in an English locale.
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMaximumFractionDigits(2);
                ncoinView.setText(String.format("%1$sK", format.format((double) coin / 1000)));
            } else {
                ncoinView.setText(String.valueOf(coin));
            }
            ncoinView.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(model.getMsg())) {
                ToastUtils.getInstance()
                          .show(getActivity(), model.getMsg());
            }
        }
    }

    @Override
    protected void initViews(View view) {
        coverView = (ImageView) findView(R.id.listen_close_cover);
        listenNumberView = (TextView) findView(R.id.listen_close_listen_number);
        themeView = (TextView) findView(R.id.listen_close_theme);
        timeView = (TextView) findView(R.id.listen_close_time);
        ncoinView = (TextView) findView(R.id.listen_close_ncoin);
        myPageButton = (Button) findView(R.id.listen_reture_my_page);
        myPageButton.setOnClickListener(this);
        playbackButton = (Button) findView(R.id.listen_view_playback);
        playbackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close-live event (code 10009) is posted for every click before the button-specific
        // action, and the activity is finished afterwards whichever view was clicked.
        postCloseLiveEvent();
        if (v == playbackButton) {
            ServiceRouter.getService(MineService.class)
                         .openMyReplayActivity(getActivity());
        } else if (v == myPageButton) {
            // Code 15002 is posted only for the my-page button, while the playback button opens
            // the replay list through MineService instead.
            postReturnMyPageEvent();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void postReturnMyPageEvent() {
        EventMessage msg = new EventMessage();
        msg.setCode(15002);
        EventBusUtils.post(msg);
    }

    private void postCloseLiveEvent() {
        EventMessage message = new EventMessage();
        message.setCode(10009);
        EventBusUtils.post(message);
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // Returning true on key-down consumes the back press; key-up and all other keys fall
        // through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }
}
