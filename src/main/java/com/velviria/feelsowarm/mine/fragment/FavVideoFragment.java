/*
 * Provides the video tab of the older favorites list on BaseFavFragment. It inflates the shared
 * container layout, captures the list in onFindViews, and returns it and a FavVideoAdapter from
 * the create methods. onClick sends type codes to ItemMoreDialog actions, and getFavType reports
 * category 3.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.BaseFavAdapter;
import com.velviria.feelsowarm.mine.adapter.FavVideoAdapter;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FavVideoFragment extends BaseFavFragment {

    private static final String TAG = "FavVideoFragment";
    private SwipeMenuRecyclerView recyclerView;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fav_base_container_fragment, container, false);
        return view;
    }

    @Override
    public void onFindViews(View rootViews) {
        recyclerView = (SwipeMenuRecyclerView) rootViews.findViewById(R.id.mine_fav_container_rv);
    }

    @Override
    public void onBindContent() {
        super.onBindContent();
    }

    @Override
    public SwipeMenuRecyclerView createRecyclerView() {
        // Returns the list captured in onFindViews, so it is null if requested before that method
        // has run.
        return recyclerView;
    }

    @Override
    public BaseFavAdapter createAdapter() {
        return new FavVideoAdapter(getActivity());
    }

    @Override
    public void onClick(PublicItemBaseModel item, int adapterClickType, Object... param) {
        super.onClick(item, adapterClickType, param);
        // Base handling runs first. Then 0 opens the detail page, 1 the more-actions dialog, 2 a
        // praise with the adapter's params, and 3 the comment dialog; other codes do nothing.
        switch (adapterClickType) {
            case 0:
                openVideo(item);
                break;
            case 1:
                ItemMoreDialog.showItemMoreDialog(getActivity(), item, false, false, getClass().getSimpleName(), this);
                break;
            case 2:
                ItemMoreDialog.praiseIfAllowed(getActivity(), item, this, param);
                break;
            case 3:
                ItemMoreDialog.showCommentDialog(getFragmentManager(), item);
                break;
            default:
                break;
        }
    }

    private void openVideo(PublicItemBaseModel item) {
        // Object type 3 is set on the model the adapter passed in, and the detail page then opens
        // from that same model.
        item.setObjType(3);
        ItemMoreDialog.openDiscoverDetail(getActivity(), item);
    }

    @Override
    public int getFavType() {
        return 3;
    }

}
