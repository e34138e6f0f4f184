/*
 * Builds the top of the accompany home page: a horizontal list of online dispatch rooms with a
 * "view more" row, a four-column grid of skill types, and an embedded banner. Skill types are
 * fetched once at construction from /company/index/skill. Dispatch rooms are fetched only when
 * refresh is called, from /live/lobby/index with fixed first-page parameters. Each dispatch result
 * goes through setNewData, which also refreshes the banner and shows or hides the list and its
 * "view more" row together. Tapping a type opens AccompanyItemTypeActivity; tapping "view more" is
 * passed to the registered ClickMoreListener.
 */
package com.velviria.feelsowarm.accompany.widget;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.base.Request;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.activity.AccompanyItemTypeActivity;
import com.velviria.feelsowarm.accompany.adapter.AccompanyTypeAdapter;
import com.velviria.feelsowarm.accompany.adapter.DispatchListAdapter;
import com.velviria.feelsowarm.accompany.model.AccompanyTypeModel;
import com.velviria.feelsowarm.base.bean.makefriendsroom.MakeFriendsRoomData;
import com.velviria.feelsowarm.base.http.GsonCallback;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.listen_component.bean.DispatchModel;

import java.util.List;
import java.util.Map;

import oms.mmc.util.LogUtil;

/**
 * 陪伴首页顶部View
 */
public class AccompanyTopView extends ConstraintLayout {

    private static final String TAG = AccompanyTopView.class.getSimpleName();
    private RecyclerView dispatchRecycler;
    private RecyclerView typeRecycler;
    private LinearLayout viewMoreLayout;

    /**
     * Package-visible and may be null; while it is null, clicks on "view more" do nothing.
     */
    ClickMoreListener listener;

    private AccompanyBannerView bannerView;

    private DispatchListAdapter dispatchAdapter;
    private AccompanyTypeAdapter typeAdapter;

    public AccompanyTopView(Context context) {
        super(context);
        initView();
    }

    public AccompanyTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AccompanyTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot true, so the children become part of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.accompany_layout_top_view, this, true);

        dispatchRecycler = findViewById(R.id.dispatch_rv);
        typeRecycler = findViewById(R.id.accompany_type_recycler);
        viewMoreLayout = findViewById(R.id.accompany_top_dispatch_view_more);
        bannerView = findViewById(R.id.accompany_top_view_bannerview);

        dispatchRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The skill types are laid out four per row.
        typeRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));

        dispatchAdapter = new DispatchListAdapter();
        dispatchRecycler.setAdapter(dispatchAdapter);

        typeAdapter = new AccompanyTypeAdapter();
        typeRecycler.setAdapter(typeAdapter);

        viewMoreLayout.setOnClickListener(this::onMoreClick);
        typeAdapter.setOnItemClickListener(this::onTypeClick);

        // Only the types load here; the dispatch list stays in its XML state until refresh is
        // called.
        loadTypes();
    }

    private void onMoreClick(View v) {
        if (listener != null) listener.clickMore();
    }

    /**
     * The tapped type's id goes into the extra "data" and its name into "data1", both read from
     * the adapter at that position.
     */
    private void onTypeClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(getContext(), AccompanyItemTypeActivity.class);
        intent.putExtra("data", typeAdapter.getItem(position).getId());
        intent.putExtra("data1", typeAdapter.getItem(position).getName());
        getContext().startActivity(intent);
    }

    /**
     * Replaces any earlier listener; passing null turns the "view more" click into a no-op.
     */
    public void setTopDispatchListener(ClickMoreListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        loadDispatch();
    }

    private void loadTypes() {
        HttpClient.getInstance()
                .get(TAG, "/company/index/skill", null, true, new GsonCallback<AccompanyTypeModel>() {

                    @Override
                    public void onStart(Request<AccompanyTypeModel, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void handleData(AccompanyTypeModel data) {
                        // A response can arrive after the view is detached, so it is dropped then.
                        // A null model or an empty list also returns early, which keeps whatever
                        // the grid already shows.
                        if (!isAttachedToWindow()) return;
                        if (data == null) {
                            return;
                        }
                        if (data.getList().isEmpty()) {
                            return;
                        }

                        typeAdapter.setNewData(data.getList());
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<AccompanyTypeModel> response) {
                        LogUtil.error("feelsowarmLog", "错误：" + response.code() + ", ex => " + (response.getException() == null ? "null" : response.getException().getMessage()));
                        super.onError(response);
                        // On error the whole top view is hidden, not just the grid, and only while
                        // the view is still attached.
                        if (!isAttachedToWindow()) return;
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * 获取在线派单
     */
    private void loadDispatch() {
        HttpClient.getInstance().get(TAG, "/live/lobby/index",
                params -> fillDispatchParams(params), false, new GsonCallback<DispatchModel>() {

                    @Override
                    public void handleData(DispatchModel data) {
                        // Both views are forced visible first, then setNewData hides them again if
                        // the returned list is null or empty.
                        dispatchRecycler.setVisibility(VISIBLE);
                        viewMoreLayout.setVisibility(VISIBLE);
                        List<MakeFriendsRoomData> list = data.getData();
                        setNewData(list);
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<DispatchModel> response) {
                        super.onError(response);
                        // On failure the dispatch list and its "view more" row are hidden
                        // together, but the banner is not refreshed.
                        dispatchRecycler.setVisibility(GONE);
                        viewMoreLayout.setVisibility(GONE);
                    }
                });
    }

    /**
     * Always requests page "1" with type "sendOrder" and which_page "company", so only the first
     * page of rooms is ever loaded here.
     */
    private static void fillDispatchParams(Map map) {
        map.put("type", "sendOrder");
        map.put("which_page", "company");
        map.put("page", "1");
    }

    /**
     * Public so callers can push rooms directly. The banner is refreshed on every call, even for
     * empty data. Example: an empty list hides both views and leaves the adapter's previous items
     * in place.
     */
    public void setNewData(List<MakeFriendsRoomData> newData) {
        bannerView.refresh();
        if (newData == null || newData.isEmpty()) {
            dispatchRecycler.setVisibility(GONE);
            viewMoreLayout.setVisibility(GONE);
        } else {
            dispatchRecycler.setVisibility(VISIBLE);
            viewMoreLayout.setVisibility(VISIBLE);
            dispatchAdapter.setNewData(newData);
            dispatchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host to react to the "view more" row; registered through
     * setTopDispatchListener.
     */
    public interface ClickMoreListener {
        void clickMore();
    }
}
