/*
 * Shows the user's favorites of type 4 in the same container layout as the video list, with an
 * adapter that is given the host activity. Item actions are chosen by the code passed to onClick.
 * A tap on the content goes through a service looked up by name in the component router and opens
 * the detail for the item's id. onBindContent stores the host only when it is a
 * MineFavoriteActivity. The destroy callback uses that stored host and runs only when this object
 * is registered as a lifecycle observer.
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
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.activity.MineFavoriteActivity;
import com.velviria.feelsowarm.mine.adapter.BaseFavNewAdapter;
import com.velviria.feelsowarm.mine.adapter.FavWarmwordNewAdapter;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.warmword.WarmWordService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * Like the video fragment, but it also keeps the host activity so it can ask it to re-enable its
 * back key on destroy.
 */
public class FavWarmwordNewFragment extends BaseFavNewFragment implements LifecycleObserver {
    private static final String TAG = "FavWarmwordNewFragment";
    private SwipeMenuRecyclerView recyclerView13;
    private PlatLoadStateView emptyView;
    /**
     * Stays null unless the host was a MineFavoriteActivity when onBindContent ran, which is why
     * onFragmentDestroy checks it first.
     */
    private MineFavoriteActivity activity;

    @Override
    public int getFavType() {
        // Type 4 marks warm-word favorites here, as type 3 marks videos in the sibling fragment.
        return 4;
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fav_base_container_fragment, container, false);
    }

    @Override
    public void onFindViews(View rootView) {
        recyclerView13 = rootView.findViewById(R.id.mine_fav_container_rv);
        emptyView = rootView.findViewById(R.id.mine_fav_container_empty_view);
    }

    @Override
    public void onBindContent() {
        super.onBindContent();
        // The instanceof test means any other host leaves the field null instead of causing a
        // ClassCastException.
        if (getActivity() instanceof MineFavoriteActivity) {
            activity = (MineFavoriteActivity) getActivity();
        }
    }

    @Override
    public SwipeMenuRecyclerView createRecyclerView() {
        return recyclerView13;

    }

    @Override
    public PlatLoadStateView createLoadStateView() {
        return emptyView;
    }

    @Override
    public BaseFavNewAdapter createAdapter() {
        // Unlike the video adapter, this adapter is built with the host activity, so it relies on
        // getActivity returning a non-null value when the base fragment calls this.
        return new FavWarmwordNewAdapter(getActivity());
    }

    @Override
    public void onClick(PublicItemBaseModel model, int positionInRV, Object... objs) {
        super.onClick(model, positionInRV, objs);
        // Codes 0 to 3 select detail, more options, praise and comment. Code 1 passes a longer
        // flag list to the dialog than the video fragment does, and other codes do nothing.
        switch (positionInRV) {
            case 0:
                openWarmWordDetail(model);
                break;
            case 1:
                ItemMoreDialog.showItemMoreDialog(getActivity(), model, false, false, true, false, getClass().getSimpleName(), this);
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), model, this, objs);
                break;
            case 3:
                ItemMoreDialog.showCommentDialog(getFragmentManager(), model);
                break;
            default:
                break;
        }
    }

    private void openWarmWordDetail(PublicItemBaseModel model) {
        // Class.cast throws ClassCastException when the model is not a CollectListModel.ListBean,
        // so this path works only for items of that type.
        CollectListModel.ListBean listBean = CollectListModel.ListBean.class.cast(model);
        // The service is found by its simple class name and is used without a null check.
        WarmWordService warmWordService = (WarmWordService) Router.getInstance().getService(WarmWordService.class.getSimpleName());
        // Only the item's id is passed on, not the model.
        warmWordService.openWarmWordContentDetail(getActivity(), listBean.getId());
    }

    /**
     * Runs on ON_DESTROY only while this object is registered as an observer of a lifecycle. It
     * asks the host to re-enable its back key.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onFragmentDestroy() {
        if (activity != null) {
            activity.enableBack();
        }
    }
}
