/*
 * Favourite-article tab built on BaseFavFragment. It supplies the layout, the RecyclerView and a
 * FavArticleAdapter, and calls up to the base class for binding. Item clicks arrive with their
 * position argument used as an action code: 0 opens the detail page, 1 the more-actions dialog, 2
 * a praise, and 3 the comment dialog; any other code does nothing beyond the base handling.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.BaseFavAdapter;
import com.velviria.feelsowarm.mine.adapter.FavArticleAdapter;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FavArticleFragment extends BaseFavFragment {

    private final static String TAG = "FavArticleFragment";

    private SwipeMenuRecyclerView recyclerView2;
    private FavArticleAdapter articleAdapter;

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fav_base_container_fragment, container, false);
    }

    @Override
    public void onFindViews(View view) {
        // Found here and handed to the base class later through createRecyclerView, so this must
        // run first.
        recyclerView2 = view.findViewById(R.id.mine_fav_container_rv);
    }

    @Override
    public void onBindContent() {
        super.onBindContent();
    }

    @Override
    public SwipeMenuRecyclerView createRecyclerView() {
        return recyclerView2;
    }

    @Override
    public BaseFavAdapter createAdapter() {
        // Kept in a field as well as returned, so this fragment and the base class share one
        // adapter.
        articleAdapter = new FavArticleAdapter(getActivity());
        return articleAdapter;
    }

    @Override
    public void onClick(PublicItemBaseModel item, int position, Object... obj) {
        // The base class handles the click first; then the action code picks the extra step.
        super.onClick(item, position, obj);
        switch (position) {
            case 0:
                // Sets the item's object type to 1, the same value getFavType returns, before
                // opening the detail page.
                item.setObjType(1);
                ItemMoreDialog.openDiscoverDetail(getActivity(), item);
                break;
            case 1:
                // Opens the more-actions dialog with both flags false, tagged with this class
                // name, and with this fragment as the listener.
                ItemMoreDialog.showItemMoreDialog(getActivity(), item, false, false, getClass().getSimpleName(), this);
                break;
            case 2:
                // Praise goes through praiseIfAllowed, with the extra click arguments passed on
                // unchanged.
                ItemMoreDialog.praiseIfAllowed(getActivity(), item, this, obj);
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
        // Returns 1, the same value set as the object type on items before their detail page
        // opens.
        return 1;
    }
}
