/*
 * Banner that is bound to an activity and a live id, requests that live's data, and then either
 * hides itself or shows a live-now or preview style. Tapping the live-now style opens the live,
 * first running a payment check through LivePayingPresenter when the live is a paid live. Tapping
 * the preview style opens the notice screen for the live's id. Opening a live tells ListenService
 * to show the live page, then starts the main screen from the bound activity, so bind must come
 * before any tap.
 */
package com.velviria.feelsowarm.mine.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.bean.protocol.ILiveBean;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LivingView;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingPresenter;
import com.velviria.feelsowarm.listen_component.presenter.LivePayingProtocol;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.LiveBroadcastNoticeActivity;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.main.MainService;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class LivePromptView extends LinearLayout {

    private LivePayingPresenter paymentHelper;

    private static final String TAG = LivePromptView.class.getSimpleName();
    private LivingView livingView;
    private TextView titleText;
    private Activity activity;
    /**
     * The constructor context is cast to Activity when the payment presenter is built, so this
     * view must be created with an Activity context.
     */
    private Context context;

    private String paramValue;
    private TextView statusText;
    /**
     * Holds the last non-empty result from updateView. Click listeners are set only on that path,
     * so every handler that reads this field runs after a successful load.
     */
    private LiveModel liveModel;

    public LivePromptView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LivePromptView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LivePromptView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LivePromptView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mine_live_prompt_layout, this, true);
        livingView = findViewById(R.id.mine_personal_home_playing_img);
        statusText = findViewById(R.id.mine_personal_home_playing_text);
        titleText = findViewById(R.id.mine_personal_home_playing_title);
        // The anonymous view adapts the presenter's Object callbacks. On a new payment it opens
        // the live only if the bean is a LiveModel. An already-paid answer opens it directly, and
        // a failure shows the message as a toast.
        paymentHelper = new LivePayingPresenter(new LivePayingProtocol.View() {
            @Override
            public void onLivePayingSuccess(Object o) {
                onPaySuccess((ILiveBean) o);
            }

            public void onPaySuccess(ILiveBean liveBean) {
                if (liveBean instanceof LiveModel) {
                    navigateToLive();
                }
            }

            @Override
            public void onLivePayingFailure(@NotNull String msg) {
                ToastUtils.getInstance().show(msg);
            }

            @Override
            public void onLiveHasPaid(Object o) {
                onAlreadyPaid((ILiveBean) o);
            }

            public void onAlreadyPaid(ILiveBean liveBean) {
                navigateToLive();
            }
        }, ((Activity) context));
    }

    /**
     * Stores the activity and id, then starts the request, returning this for chaining. Each call
     * sends a new request.
     */
    public LivePromptView bind(Activity activity, String liveId) {
        this.paramValue = liveId;
        this.activity = activity;
        loadLiveData();
        return this;
    }

    /**
     * 加载数据
     */
    private void loadLiveData() {
        HttpApi.requestUserLive(getContext(), TAG, paramValue, this::updateView);
    }

    /**
     * 将拉取到的数据更新至界面
     */
    private void updateView(LiveModel data) {
        // A null result or an id of 0 hides the banner. Nothing else changes on that path, so
        // views and listeners set by an earlier result stay as they were.
        if (data == null || data.getId() == 0) {
            setVisibility(GONE);
        } else {
            liveModel = data;
            // Objects.equals is null-safe and case-sensitive. Only the exact type "live" gets the
            // live-now style; any other value, null included, gets the preview style.
            boolean isLivePrompt = Objects.equals("live", liveModel.getType());
            setVisibility(VISIBLE);
            titleText.setText(liveModel.getTheme());
            if (isLivePrompt) {
                titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.base_common_color));
                // The static helper is called through this. Only the live branch animates the
                // bars; the preview branch sets a fixed image instead.
                this.startLivingAnimation(livingView);
                statusText.setText(R.string.mine_live_ing);
                statusText.setBackgroundResource(R.drawable.mine_homepage_live_bg);
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_common_color_a15));
                setOnClickListener(this::onPromptClick);
            } else {
                titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FFA285));
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_FFA285_15));
                livingView.setImageResource(R.drawable.mine_ic_yugaolive);
                statusText.setText(R.string.mine_live_foreshow);
                statusText.setBackgroundResource(R.drawable.mine_homepage_foreshow_live_bg);
                // The lambda captures data, the same object now stored in liveModel, so a preview
                // click uses this result's id.
                setOnClickListener(view -> {
                    this.onForeshowClick(data, view);
                });
            }
        }
    }

    /**
     * 当点击直播内容的时候
     */
    private void onPromptClick(View view) {
        checkPaymentAndOpen();
    }

    /**
     * 预告的点击事件
     */
    private void onForeshowClick(LiveModel liveModel, View view) {
        LiveBroadcastNoticeActivity.launch(activity, String.valueOf(liveModel.getId()));
    }

    /**
     * 启动直播动画
     */
    public static void startLivingAnimation(LivingView livingView) {
        livingView.startBarAnimation();
    }

    /**
     * 校验是否支付付费直播
     * 这里只校验直播
     */
    private void checkPaymentAndOpen() {
        boolean isPayingLive = liveModel.isPay();
        // The payment check runs only when isTypeLive and isPay are both true. A free live skips
        // it and opens at once. The answer comes back through the anonymous view's callbacks, not
        // as a return value.
        if (liveModel.isTypeLive() && isPayingLive) {
            // 校验是否支付订单
            paymentHelper.checkHasPaid(liveModel);
        } else {
            navigateToLive();
        }
    }

    /**
     * 打开直播界面
     */
    private void navigateToLive() {
        // Both services are looked up from Router by their simple class name and cast. The live
        // page is requested before the main activity is started.
        ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        listenService.displayLiveOrReplayPage(liveModel.getId(), true);

        MainService mainService = (MainService) Router.getInstance().getService(MainService.class.getSimpleName());
        Intent intent = new Intent(activity, mainService.getMainClass());
        activity.startActivity(intent);
    }

}
