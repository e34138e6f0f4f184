/*
 * Provides the live and replay tab of the older favorites list on BaseFavFragment. onBindContent
 * remembers the host when it is a MineFavoriteActivity, and the ON_DESTROY observer method later
 * calls enableBack on it. Tap code 0 opens the live or replay page through the ListenService
 * fetched from the Router, then finishes the activity. Code 1 shows the more-actions dialog, and
 * getFavType reports category 6.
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
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.MineFavoriteActivity;
import com.velviria.feelsowarm.mine.adapter.BaseFavAdapter;
import com.velviria.feelsowarm.mine.adapter.FavLiveAdapter;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.listen.ListenService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FavLiveFragment extends BaseFavFragment implements LifecycleObserver {

    private static final String TAG = "FavLiveFragment";

    private SwipeMenuRecyclerView recyclerView;
    /**
     * Holds the last adapter made by createAdapter.
     */
    private FavLiveAdapter adapter;

    private MineFavoriteActivity hostActivity;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fav_base_container_fragment, container, false);
    }

    @Override
    public void onFindViews(View rootViews) {
        recyclerView = rootViews.findViewById(R.id.mine_fav_container_rv);
    }

    @Override
    public void onBindContent() {
        super.onBindContent();
        // Any other host leaves hostActivity null, so onFragmentDestroy then does nothing.
        if (getActivity() instanceof MineFavoriteActivity){
            hostActivity= (MineFavoriteActivity) getActivity();
        }
    }

    @Override
    public SwipeMenuRecyclerView createRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseFavAdapter createAdapter() {
        adapter = new FavLiveAdapter(getActivity());
        return adapter;
    }

    @Override
    public void onClick(PublicItemBaseModel item, int adapterClickType, Object... param) {
        super.onClick(item, adapterClickType, param);
        // Only 0 and 1 are handled; other codes fall to default and do nothing beyond the base
        // handling.
        switch (adapterClickType) {
            case 0:
                openLiveOrReplay(item);
                break;
            case 1:
                ItemMoreDialog.showItemMoreDialog(getActivity(), item, false, false, getClass().getSimpleName(), this);
                break;
            default:
                break;
        }
    }

    private void openLiveOrReplay(PublicItemBaseModel item) {
        // Non-bean items return silently, and deleted beans show a toast and never reach the page.
        if (!(item instanceof CollectListModel.ListBean)) {
            return;
        }
        CollectListModel.ListBean collect = (CollectListModel.ListBean) item;
        if (collect.isDeleted()) {
            ToastUtils.getInstance().show(getContext(), R.string.mine_content_has_delete);
            return;
        }
        ListenService listenService = (ListenService) Router.getInstance().getService(ListenService.class.getSimpleName());
        // The page opens as live only when getType equals "live" exactly; any other value, null
        // included, means replay. Integer.parseInt throws NumberFormatException for a non-numeric
        // id.
        listenService.displayLiveOrReplayPage(Integer.parseInt(item.getId()), "live".equals(collect.getType()));
        // The favorites activity is finished after the page is requested, so it leaves the back
        // stack.
        getActivity().finish();
    }

    /**
     * Runs on ON_DESTROY of whichever lifecycle this observer is registered with, and asks the
     * host to re-enable its back key.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onFragmentDestroy(){
        if (hostActivity!=null){
            hostActivity.enableBack();
        }
    }

    @Override
    public int getFavType() {
        return 6;
    }
}
