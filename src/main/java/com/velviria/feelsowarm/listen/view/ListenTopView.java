/*
 * Builds the top section of the listen page: an ad banner, a rotating headline with two rank
 * lists, an accompany recommendation list, and a tappable entrance notice. init inflates the
 * layout, binds the child views and requests the entrance config. refresh() reloads the banner,
 * requests /live/home for the rank and accompany data, and requests the entrance again. Each
 * entrance response is copied into the jump fields by handleJumpType, and a tap on the notice
 * reads those fields in openJumpTarget to open a web page, a friends room, a live room or a room
 * by URL. Until a response with a recognised jump_type has arrived, a tap opens nothing.
 */
package com.velviria.feelsowarm.listen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.lzy.okgo.model.Response;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.LogPickHelper;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.adapter.HeadLineView;
import com.velviria.feelsowarm.listen.adapter.HeadlineRankAdapter;
import com.velviria.feelsowarm.listen.bean.EntranceModel;
import com.velviria.feelsowarm.listen.bean.LiveHomeModel;
import com.velviria.feelsowarm.listen.bean.RankWrapperModel;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.helper.LiveNavigator;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public class ListenTopView extends ConstraintLayout {
    private static final String TAG = ListenTopView.class.getSimpleName();
    private ListenBannerView bannerView;
    private HeadLineView headLineView;
    private ListenAccompanyListView accompanyListView;
    private View trailNoticeBg;
    private ImageView trailIcon;
    private TextView trailNoticeText;

    public ListenTopView(Context context) {
        super(context);
        init();
    }

    public ListenTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListenTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.listen_listen_top_view_layout, this, true);
        trailNoticeBg = findViewById(R.id.listen_top_view_trail_notice_bg);
        accompanyListView = findViewById(R.id.listen_top_view_accompanylistview);
        bannerView = findViewById(R.id.listen_top_view_bannerview);
        trailIcon = findViewById(R.id.listen_top_view_trail_icon);
        trailNoticeText = findViewById(R.id.listen_top_view_trail_notice_text);
        headLineView = findViewById(R.id.listen_top_view_list_bg);

        trailNoticeBg.setOnClickListener(this::onClick);
        LogPickHelper.setViewName(trailNoticeBg, "倾听-预告");
        loadEntrance();
    }

    private void loadEntrance() {
        // A null model hides the notice with INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        HttpClient.getInstance().get(TAG, "/activity/common/index/entrance", null, false, new GsonCallback<EntranceModel>() {
            @Override
            public void handleData(EntranceModel model) {
                if (model != null) {
                    // The gradient is set before the notice is made visible, so it does not show
                    // briefly with its old background.
                    applyGradient(model);
                    trailNoticeBg.setVisibility(VISIBLE);
                    ImageLoadUtils.loadCircle(trailIcon, model.getIcon(), R.drawable.oms_mmc_transparent);
                    trailNoticeText.setText(model.getName());
                    // Only the fields for the matching type are overwritten. Values from an
                    // earlier response remain; for example, a "web" response followed by an
                    // "article" one leaves link and webTitle set, but openJumpTarget then reads
                    // only objId.
                    handleJumpType(model);
                } else {
                    trailNoticeBg.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onError(Response<EntranceModel> response) {
                // Only delegates to the base callback; the notice's visibility and jump fields
                // stay as they were.
                super.onError(response);
            }
        });
    }

    /**
     * Filled in by handleJumpType and read on click. jumpType selects which of the others
     * openJumpTarget uses.
     */
    private String jumpType, objId, lobbyType, liveType, link, webTitle;

    private void handleJumpType(EntranceModel model) {
        // An empty jump_type returns without touching the fields, so a tap keeps opening the
        // previous target, if there was one.
        if (TextUtils.isEmpty(model.getJump_type())) {
            return;
        }
        // Any value other than these four cases leaves every field unchanged.
        switch (model.getJump_type()) {
            case "web":
                jumpType = "web";
                link = model.getLink();
                webTitle = model.getName();
                break;
            case "lobby":
                jumpType = "lobby";
                lobbyType = model.getType();
                objId = model.getObj_id();
                break;
            case "live":
                jumpType = "live";
                liveType = model.getType();
                objId = model.getObj_id();
                break;
            case "article":
                jumpType = "article";
                objId = model.getObj_id();
                break;

        }
    }


    private void applyGradient(EntranceModel model) {
        try {
            // Needs at least two parseable color strings, the first for the left end and the
            // second for the right end. A null list, a list with fewer than two entries or a bad
            // color string throws, is swallowed below, and leaves the previous background in
            // place.
            int[] gradientColor = new int[]{Color.parseColor(model.getColor().get(0)), Color.parseColor(model.getColor().get(1))};
            GradientDrawable drawable = new GradientDrawable();
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(gradientColor);
            // GradientDrawable takes the radius in pixels, so this is 12 px on every density.
            drawable.setCornerRadius(12);
            drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            trailNoticeBg.setBackground(drawable);
        } catch (Exception ignored) {

        }
    }

    /**
     * 更新数据
     */
    public void refresh() {
        bannerView.refresh();
        // The reply arrives in onLiveHomeLoaded as an Optional.
        HttpRequests.request(TAG, "/live/home", LiveHomeModel.class, null, this::onLiveHomeLoaded);
        refreshPlaceholder();
        loadEntrance();
    }


    private void refreshPlaceholder() {
    }

    private void onLiveHomeLoaded(Optional<LiveHomeModel> value) {
        // An empty Optional becomes null for both setters: the headline is hidden and the
        // accompany list is cleared.
        setAvatarListData(value.orElse(null));
        setAccompanyListData(value.orElse(null));
    }

    private void setAccompanyListData(LiveHomeModel model) {
        // An absent Optional list and an empty list both map to size 0, and either way the view
        // gets an empty list instead of stale entries.
        if (model == null || model.getCompanyRecommendModels().map(List::size).orElse(0) == 0) {
            accompanyListView.setList(Collections.emptyList());
            return;
        }
        accompanyListView.setList(model.getCompanyRecommendModels().get());
    }

    private void setAvatarListData(LiveHomeModel model) {
        if (model == null) {
            headLineView.setVisibility(GONE);
            return;
        }
        // Always holds exactly two entries, the weekly rank first and the rich rank second, each
        // with its title and rank page URL. A missing or empty rank list becomes an empty entry
        // instead of being dropped, so the headline keeps both pages.
        List<RankWrapperModel> list = new ArrayList<>();
        String weeRankUrl = HttpApi.getRankUrl("dr");
        String richRankUrl = HttpApi.getRankUrl("th");

        if (model.getWeekRankModels().map(List::size).orElse(0) == 0) {
            RankWrapperModel weekRankModel = new RankWrapperModel(Collections.emptyList(), "今日达人榜", weeRankUrl);
            list.add(weekRankModel);
        } else {
            RankWrapperModel weekRankModel = new RankWrapperModel(model.getWeekRankModels().get(), "今日达人榜", weeRankUrl);
            list.add(weekRankModel);
        }

        if (model.getRichRankModels().map(List::size).orElse(0) == 0) {
            RankWrapperModel richRankModel = new RankWrapperModel(Collections.emptyList(), "今日土豪榜", richRankUrl);
            list.add(richRankModel);
        } else {
            RankWrapperModel richRankModel = new RankWrapperModel(model.getRichRankModels().get(), "今日土豪榜", richRankUrl);
            list.add(richRankModel);
        }

        // A new adapter is built on every successful /live/home response, replacing the previous
        // one.
        HeadlineRankAdapter headlineRankAdapter = new HeadlineRankAdapter(getContext(), list);
        headLineView.setDuringTime(5000);
        headLineView.setVisibility(VISIBLE);
        headLineView.setAdapter(headlineRankAdapter);
    }

    private void onClick(View v) {
        if (v.getId() == R.id.listen_top_view_trail_notice_bg) {
            PageLoadTracker.onEvent("V110_Livepage_gameentry_click");
            // Before any entrance response has set jumpType, this does nothing beyond the tracking
            // event above.
            openJumpTarget();
        }
    }

    private void openJumpTarget() {
        Log.e("TAG--", " " + jumpType);
        if (TextUtils.isEmpty(jumpType)) {
            return;
        }
        switch (jumpType) {
            case "web":
                ServiceRouter.getService(MineService.class).goWebViewActivity(AppUtils.findActivity(getContext()), webTitle, link);
                break;
            case "lobby":
                // objId is parsed as an int, so a non-numeric id throws NumberFormatException
                // here.
                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(Integer.parseInt(objId));
                break;
            case "live":
                // Only the exact string "pay" makes this true; every other live type enters the
                // room with false.
                boolean type = liveType.equals("pay");
                // Uses the application's current activity, whereas the web case resolves an
                // Activity from this view's context.
                ServiceRouter.getService(ListenService.class).gotoLiveRoom(type, Integer.parseInt(objId), BaseApplication.getApplication().getCurrentActivity());

                break;
            case "article":
                // For articles, objId is passed as the URL argument.
                LiveNavigator.openLiveRoomByUrl(BaseApplication.getApplication().getCurrentActivity(),objId);
                break;
            default:
                break;
        }
    }
}
