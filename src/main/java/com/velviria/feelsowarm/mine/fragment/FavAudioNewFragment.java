/*
 * Provides the audio tab of the newer favorites list on BaseFavNewFragment and plays clips in
 * place. onFindViews captures the list and the empty-state view, and the create methods return
 * them with a new FavAudioNewAdapter. onBindContent builds an AudioPlayController after the base
 * work. onClick routes type codes to ItemMoreDialog or, for code 4, to the player. onPause pauses
 * active playback and onDestroy resets the player.
 */
package com.velviria.feelsowarm.mine.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.util.AudioPlayController;
import com.velviria.feelsowarm.base.view.PlatLoadStateView;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.adapter.BaseFavNewAdapter;
import com.velviria.feelsowarm.mine.adapter.FavAudioNewAdapter;
import com.velviria.feelsowarm.mine.model.CollectListModel;
import com.velviria.feelsowarm.service.collection.ItemMoreDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class FavAudioNewFragment extends BaseFavNewFragment {

    private SwipeMenuRecyclerView recyclerView;
    private PlatLoadStateView emptyView;

    private AudioPlayController audioPlayer;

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
        // The player is made here with the current activity; until then audioPlayer is null, which
        // the checks in onPause and onDestroy allow for.
        audioPlayer = new AudioPlayController(getActivity());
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
        return new FavAudioNewAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pausePlayback();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            // Reset runs whether or not anything is playing, while onPause only pauses when
            // isPlaying is true.
            audioPlayer.reset();
        }
    }

    @Override
    public void onClick(PublicItemBaseModel item, int adapterClickType, Object... params) {
        super.onClick(item, adapterClickType, params);
        // 0 opens the detail page with object type 2, 1 the more-actions dialog, 2 a praise with
        // the adapter's params, 3 the comment dialog, and 4 plays the item's audio; other codes
        // are ignored.
        switch (adapterClickType) {
            case 0:
                openAudio(item);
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
            case 4:
                openAudioUrl(item, params);
                break;
            default:
                break;
        }
    }

    private void openAudio(PublicItemBaseModel item) {
        item.setObjType(2);
        ItemMoreDialog.openDiscoverDetail(getActivity(), item);
    }

    private void openAudioUrl(PublicItemBaseModel item, Object[] params) {
        // Only CollectListModel.ListBean offers getUrl here, so any other model type returns
        // without playing; the adapter's params go to the player unchanged.
        if (!(item instanceof CollectListModel.ListBean)) {
            return;
        }
        CollectListModel.ListBean collect = (CollectListModel.ListBean) item;
        audioPlayer.bind(collect.getUrl(), params);
    }

    @Override
    public int getFavType() {
        return 2;
    }

}
