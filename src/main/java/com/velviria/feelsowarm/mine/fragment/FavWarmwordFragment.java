/*
 * Shows the user's favorited warm-word posts in a swipe-menu list. It supplies the base favorites
 * fragment with its layout, list view, adapter and the type code 4. Item clicks arrive with a
 * value in the position argument that selects the action: 0 opens the post's detail through
 * WarmWordService, and 1 to 3 pass the item to ItemActionHelper. As a lifecycle observer it
 * notifies the hosting MineFavoriteActivity on destroy, but only once it is registered with a
 * lifecycle and has captured that activity.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.MineFavoriteActivity;
import com.velviria.feelsowarm.mine.adapter.BaseFavAdapter;
import com.velviria.feelsowarm.mine.adapter.FavWarmwordAdapter;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.velviria.feelsowarm.service.helper.ItemActionHelper;
import com.velviria.feelsowarm.service.warmword.WarmWordService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * 我的-收藏
 *
 */
public class FavWarmwordFragment extends BaseFavFragment implements LifecycleObserver {

    private static final String TAG = FavWarmwordFragment.class.getSimpleName();
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Set only when the host is a MineFavoriteActivity; otherwise it stays null and the destroy
     * callback does nothing.
     */
    private MineFavoriteActivity favActivity;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_fav_base_container_fragment, container, false);
        return root;
    }

    @Override
    public void onFindViews(View root) {
        // getRecyclerView returns this field, so it is null until this method has run.
        recyclerView = root.findViewById(R.id.mine_fav_container_rv);
    }

    @Override
    public void onBindContent() {
        // Base binding runs first, then the host is captured for the later destroy notification.
        super.onBindContent();
        if (getActivity() instanceof MineFavoriteActivity) {
            favActivity = (MineFavoriteActivity) getActivity();
        }
    }

    @Override
    public int getFavType() {
        return 4;
    }

    @Override
    public SwipeMenuRecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseFavAdapter createAdapter() {
        return new FavWarmwordAdapter(getActivity());
    }

    @Override
    public void onClick(PublicItemBaseModel baseModel, int position, Object... params) {
        // The base handler runs for every click before the switch, so values outside 0 to 3 get
        // only that base handling.
        super.onClick(baseModel, position, params);
        switch (position) {
            case 0:
                openWarmwordDetail(baseModel);
                break;
            case 1:
                // The two false flags and this class's simple name go to the helper, along with
                // this fragment itself.
                ItemActionHelper.handleItemClick(getActivity(), baseModel, false, false, getClass().getSimpleName(), this);
                break;
            case 2:
                ItemActionHelper.handleItemAction(getActivity(), baseModel, this, params);
                break;
            case 3:
                ItemActionHelper.showItemDialog(getFragmentManager(), baseModel);
                break;
        }
    }

    /**
     * 打开暖心文详情
     *
     * @param baseModel
     */
    private void openWarmwordDetail(PublicItemBaseModel baseModel) {
        // Items in this list must be CollectListModel.ListBean, or this cast throws
        // ClassCastException; the detail screen is then opened with the bean's content.
        CollectListModel.ListBean bean = (CollectListModel.ListBean) baseModel;
        WarmWordService warmWordService = (WarmWordService) Router.getInstance().
                getService(WarmWordService.class.getSimpleName());
        warmWordService.openWarmWordContentDetail(getActivity(), bean.getContent());
    }

    /**
     * Runs when an observed lifecycle reaches ON_DESTROY, letting the host activity react to this
     * fragment going away.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onFragmentDestroy() {
        if (favActivity != null) {
            favActivity.onFavoriteFragmentDestroy();
        }
    }

}
