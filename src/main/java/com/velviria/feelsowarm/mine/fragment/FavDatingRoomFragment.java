/*
 * Lists favorited rooms on BaseFavNewFragment, using its own layout with the same list and
 * empty-view ids as the other tabs. The adapter from createAdapter is also kept in a field.
 * onClick handles two type codes: 0 enters the room and 1 shows the more-actions dialog.
 * getFavType reports category 13.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.BaseFavNewAdapter;
import com.velviria.feelsowarm.mine.adapter.FavDatingRoomAdapter;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.main.MainService;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * 收藏约会房间
 */
public class FavDatingRoomFragment extends BaseFavNewFragment {
    private SwipeMenuRecyclerView recyclerView;
    private PlatLoadStateView emptyView;
    private FavDatingRoomAdapter adapter;

    @Override
    public SwipeMenuRecyclerView createRecyclerView() {
        return recyclerView;
    }

    @Override
    public PlatLoadStateView createLoadStateView() {
        return emptyView;
    }

    @Override
    public BaseFavNewAdapter createAdapter() {
        // Each call replaces the stored adapter with a new one.
        adapter = new FavDatingRoomAdapter();
        return adapter;
    }

    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fav_dating_room, container, false);
    }

    @Override
    public void onFindViews(View rootViews) {
        recyclerView = rootViews.findViewById(R.id.mine_fav_container_rv);
        emptyView = rootViews.findViewById(R.id.mine_fav_container_empty_view);
    }

    @Override
    public void onClick(PublicItemBaseModel item, int adapterClickType, Object... param) {
        super.onClick(item, adapterClickType, param);
        // There is no default branch, so codes other than 0 and 1 get only the base handling.
        switch (adapterClickType) {
            // 进入房间
            case 0:
                // The main activity is requested first and the room second. Integer.parseInt
                // throws NumberFormatException unless the item id is a decimal integer.
                ServiceRouter.getService(MainService.class).openMainActivity(getActivity());
                ServiceRouter.getService(FriendsService.class).openFriendsRoomActivity(Integer.parseInt(item.getId()));
                break;
            case 1:
                // 更多
                ItemMoreDialog.showItemMoreDialog(getActivity(), item, false, false, true,this,this);
                break;
        }
    }

    @Override
    public int getFavType() {
        return 13;
    }
}
