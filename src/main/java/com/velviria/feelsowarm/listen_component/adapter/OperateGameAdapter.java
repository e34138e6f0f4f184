/*
 * Lists operation games with a name and icon, then hands each bound row to an optional Listener so
 * the host can adjust it.
 */
package com.velviria.feelsowarm.listen_component.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.GameModel;

public class OperateGameAdapter extends BaseQuickAdapter<GameModel, BaseViewHolder> {

    public OperateGameAdapter() {
        super(R.layout.friends_item_operate_game);
    }

    @Override
    protected void convert(BaseViewHolder holder, GameModel item) {
        holder.setText(R.id.friends_item_operate_game_name, item.getName());
        // When getIcon returns -1 the value from getIco is loaded instead; otherwise getIcon is
        // boxed as an Integer and passed to the loader.
        if (item.getIcon() == -1) {
            ImageLoadUtils.load(holder.getView(R.id.friends_item_operate_game_icon), (Object) item.getIco());
        } else {
            ImageLoadUtils.load(holder.getView(R.id.friends_item_operate_game_icon), Integer.valueOf(item.getIcon()));
        }
        // Called after the name and icon are set, so the listener can override them; with no
        // listener only those two are shown.
        if (listener != null) {
            listener.convert(holder.itemView, item);
        }
    }

    private Listener listener;

    /**
     * Receives the row's root view and model on every bind, including rebinds of reused views.
     */
    public interface Listener {
        void convert(View rootView, GameModel item);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
