/*
 * Provides the Pingli tab of the newer favorites list on BaseFavNewFragment, with an empty-state
 * view beside the list. It inflates the shared container layout, and the create methods return the
 * captured views and a new FavPingliNewAdapter. onClick maps type codes to ItemMoreDialog actions,
 * including supportOrOppose, and getFavType reports category 5.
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
import com.velviria.feelsowarm.mine.adapter.FavPingliNewAdapter;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FavPingliNewFragment extends BaseFavNewFragment {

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
        return recyclerView;
    }

    @Override
    public PlatLoadStateView createLoadStateView() {
        // Returns the empty-state view from onFindViews, so it is null if called before that
        // method runs.
        return emptyView;
    }

    @Override
    public BaseFavNewAdapter createAdapter() {
        return new FavPingliNewAdapter();
    }

    @Override
    public void onClick(PublicItemBaseModel item, int adapterClickType, Object... param) {
        super.onClick(item, adapterClickType, param);
        // 0 opens the item detail and 1 the more-actions dialog. 13 and 14 both call
        // supportOrOppose, passing 1 and -1 respectively as the second argument, with the
        // adapter's params. Other codes are ignored.
        switch (adapterClickType) {
            case 0:
                ItemMoreDialog.openItemDetail(getActivity(), item);
                break;
            case 1:
                ItemMoreDialog.showItemMoreDialog(getActivity(), item, false, false, getClass().getSimpleName(), this);
                break;
            case 13:
                // The literal equals the simple class name, but as a fixed string it would stay
                // unchanged if the class were renamed.
                ItemMoreDialog.supportOrOppose(getActivity(), 1, item, "FavPingliNewFragment", param);
                break;
            case 14:
                ItemMoreDialog.supportOrOppose(getActivity(), -1, item, "FavPingliNewFragment", param);
                break;
            default:
                break;
        }
    }

    @Override
    public int getFavType() {
        return 5;
    }
}
