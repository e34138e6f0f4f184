package com.velviria.feelsowarm.ncoin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.bean.RechargeActModel;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.List;

/**
 * The recharge activities for the ticker above the coin packages: one line each with the activity
 * name; tapping a line that has a link opens it in the web page.
 */
public class RechargeActAdapter extends BaseAdapter {

    private final Context context;
    private final List<RechargeActModel> acts;

    public RechargeActAdapter(Context context, List<RechargeActModel> acts) {
        this.context = context;
        this.acts = acts;
    }

    @Override
    public int getCount() {
        return acts == null ? 0 : acts.size();
    }

    @Override
    public RechargeActModel getItem(int position) {
        return acts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.ncoin_recharge_act_item, parent, false);
        }
        RechargeActModel act = getItem(position);
        TextView nameView = view.findViewById(R.id.ncoin_recharge_act_name);
        nameView.setText(act.getName());
        view.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(act.getLink()) && context instanceof android.app.Activity) {
                ServiceRouter.getService(MineService.class).goWebViewActivity((android.app.Activity) context, act.getName(), act.getLink());
            }
        });
        return view;
    }
}
