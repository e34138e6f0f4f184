/*
 * Provides the Pingli tab of the older favorites list on BaseFavFragment. It inflates the shared
 * container layout, captures the list in onFindViews, and returns it and a FavPingliAdapter from
 * the create methods. onClick maps type codes to ItemMoreDialog actions, including
 * supportOrOppose, and getFavType reports category 5.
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
import com.velviria.feelsowarm.mine.adapter.FavPingliAdapter;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FavPingliFragment extends BaseFavFragment {

    private static final String TAG = "FavPingliFragment";
    private SwipeMenuRecyclerView recyclerView;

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
    }

    @Override
    public SwipeMenuRecyclerView createRecyclerView() {
        // Returns the list captured in onFindViews, so it is null if requested before that method
        // has run.
        return recyclerView;
    }

    @Override
    public BaseFavAdapter createAdapter() {
        return new FavPingliAdapter(getActivity());
    }

    @Override
    public void onClick(PublicItemBaseModel item, int adapterClickType, Object... param) {
        super.onClick(item, adapterClickType, param);
        // 0 opens the item detail and 1 the more-actions dialog. 13 and 14 both call
        // supportOrOppose, passing 1 and -1 respectively as the second argument, together with TAG
        // and the adapter's params. Other codes are ignored.
        switch (adapterClickType) {
            case 0:
                ItemMoreDialog.openItemDetail(getActivity(), item);
                break;
            case 1:
                ItemMoreDialog.showItemMoreDialog(getActivity(), item, false, false, getClass().getSimpleName(), this);
                break;
            case 13:
                ItemMoreDialog.supportOrOppose(getActivity(), 1, item, TAG, param);
                break;
            case 14:
                ItemMoreDialog.supportOrOppose(getActivity(), -1, item, TAG, param);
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
