/*
 * Provides the article tab of the newer favorites list on BaseFavNewFragment. It inflates the
 * shared container layout and captures the list and empty-state views in onFindViews. The create
 * methods return those views and a new FavArticleNewAdapter. Adapter taps come into onClick as an
 * integer type code and are sent to ItemMoreDialog actions, and getFavType reports category 1.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.BaseFavNewAdapter;
import com.velviria.feelsowarm.mine.adapter.FavArticleNewAdapter;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FavArticleNewFragment extends BaseFavNewFragment {
    private SwipeMenuRecyclerView recyclerView;
    private PlatLoadStateView emptyView;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fav_base_container_fragment, container, false);
    }

    @Override
    public void onFindViews(View rootViews) {
        recyclerView = rootViews.findViewById(R.id.mine_fav_container_rv);
        emptyView = rootViews.findViewById(R.id.mine_fav_container_empty_view);
    }

    @Override
    public void onBindContent() {
        super.onBindContent();
    }

    @Override
    public SwipeMenuRecyclerView createRecyclerView() {
        // Returns the view captured in onFindViews, so it is null if requested before that method
        // has run.
        return recyclerView;
    }

    @Override
    public PlatLoadStateView createLoadStateView() {
        return emptyView;
    }

    @Override
    public BaseFavNewAdapter createAdapter() {
        return new FavArticleNewAdapter();
    }

    @Override
    public void onClick(PublicItemBaseModel item, int adapterClickType, Object... params) {
        super.onClick(item, adapterClickType, params);
        // Base handling runs first. Then 0 opens the detail page, 1 the more-actions dialog, 2 a
        // praise with the adapter's params, and 3 the comment dialog; other codes do nothing.
        switch (adapterClickType) {
            case 0:
                // Object type 1 is written onto the model the adapter passed in, and the detail
                // page is then opened from that same model.
                item.setObjType(1);
                ItemMoreDialog.openDiscoverDetail(getActivity(), item);
                break;
            case 1:
                ItemMoreDialog.showItemMoreDialog(getActivity(), item, false, false, getClass().getSimpleName(), this);
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), item, this, params);
                break;
            case 3:
                ItemMoreDialog.showCommentDialog(getFragmentManager(), item);
                break;
            default:
                break;
        }
    }

    @Override
    public int getFavType() {
        return 1;
    }

}
