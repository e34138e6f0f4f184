/*
 * Shows the user's favorites of type 3 in a swipe-menu list and routes each item action to a
 * detail screen, a more-options dialog, a praise call or a comment dialog. The base fragment gets
 * its list view, its load state view and its adapter from the overrides here. The views come from
 * the shared favorites container layout.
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
import com.velviria.feelsowarm.mine.adapter.FavVideoNewAdapter;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FavVideoNewFragment extends BaseFavNewFragment {
    private SwipeMenuRecyclerView recyclerView12;
    private PlatLoadStateView emptyView;

    @Override
    public int getFavType() {
        // The same value 3 is written into the model's object type by openVideoDetail before the
        // detail screen opens.
        return 3;
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fav_base_container_fragment, container, false);
    }

    @Override
    public void onFindViews(View rootView) {
        // createRecyclerView and createLoadStateView return these fields, so both return null
        // until this method has run.
        recyclerView12 = rootView.findViewById(R.id.mine_fav_container_rv);
        emptyView = rootView.findViewById(R.id.mine_fav_container_empty_view);
    }

    @Override
    public void onBindContent() {
        super.onBindContent();
    }

    @Override
    public SwipeMenuRecyclerView createRecyclerView() {
        return recyclerView12;
    }

    @Override
    public PlatLoadStateView createLoadStateView() {
        return emptyView;
    }

    @Override
    public BaseFavNewAdapter createAdapter() {
        return new FavVideoNewAdapter();
    }

    @Override
    public void onClick(PublicItemBaseModel model, int positionInRV, Object... objs) {
        super.onClick(model, positionInRV, objs);
        // The second argument works as an action code once the base handler has run: 0 opens the
        // detail, 1 shows the more-options dialog, 2 praises, and 3 opens the comment dialog. Any
        // other value does nothing more.
        switch (positionInRV) {
            case 0:
                openVideoDetail(model);
                break;
            case 1:
                ItemMoreDialog.showItemMoreDialog(getActivity(), model, false, false, getClass().getSimpleName(), this);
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

    private void openVideoDetail(PublicItemBaseModel model) {
        // The model is changed in place, so the caller's item keeps object type 3 after this call.
        model.setObjType(3);
        ItemMoreDialog.openDiscoverDetail(getActivity(), model);
    }
}
