/*
 * Binds a list of payment channels to rows that show an icon, a name, a description, an optional
 * recommend badge, an optional discount label and a radio button. One row is marked as selected.
 * When the adapter is used as the list's item-click listener, a tap stores the new position and
 * calls notifyDataSetChanged so getView redraws every radio. It then reports the position to the
 * optional callback. Rows are recycled, and each keeps a ViewHolder in its tag.
 */
package com.talvavan.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvavan.pay.model.PayChannelModel;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.List;

public class PayListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * The constructor stores this reference, so getCount and getChannel read the caller's list
     * live, and any change to it must be followed by notifyDataSetChanged.
     */
    private List<PayChannelModel> channels;
    /**
     * Defaults to 0, so the first channel shows as checked before any click; with an empty list no
     * row matches.
     */
    private int selectedPosition = 0;
    private OnPosSelectCallback callback;

    /**
     * May stay null, in which case a click only moves the selection.
     */
    public void setCallback(OnPosSelectCallback callback) {
        this.callback = callback;
    }

    public PayListAdapter(Context context, List<PayChannelModel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return getChannel(position);
    }

    public PayChannelModel getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is not stable when the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pay_list_item = R.layout.pay_list_item;
        ViewHolder holder;
        // The view is inflated with the parent for layout params but not attached, and the holder
        // goes in the tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(pay_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.pay_mode_icon_img);
            holder.name = convertView.findViewById(R.id.pay_mode_name);
            holder.description = convertView.findViewById(R.id.pay_mode_description);
            holder.recommend = convertView.findViewById(R.id.pay_mode_recommend);
            holder.radio = convertView.findViewById(R.id.pay_mode_rbtn);
            holder.discount = convertView.findViewById(R.id.pay_mode_discount);
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous channel, so every branch below sets both
            // visibility and text instead of relying on defaults.
            holder = (ViewHolder) convertView.getTag();
        }

        PayChannelModel channelModel = getChannel(position);

        Glide.with(context).load(channelModel.getIconUrl()).into(holder.icon);
        holder.name.setText(channelModel.getName());
        holder.description.setText(channelModel.getDescription());
        // A tip can override the description: non-empty info replaces the text set just above, and
        // empty info restores it. A non-empty title shows the badge. A tip with both fields empty
        // hides the badge and keeps the plain description.
        PayChannelModel.Tip tip = channelModel.getPayTip();
        if (tip == null) {
            holder.recommend.setVisibility(View.GONE);
        } else {
            String title = tip.getTitle();
            String info = tip.getInfo();
            if (!TextUtils.isEmpty(title)) {
                holder.recommend.setVisibility(View.VISIBLE);
                holder.recommend.setText(title);
            } else {
                holder.recommend.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info)) {
                holder.description.setText(info);
            } else {
                holder.description.setText(channelModel.getDescription());
            }
        }

        // The explicit false matters because a recycled radio may still be checked from another
        // position.
        if (selectedPosition == position) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }

        // A null adjustment or an empty type hides the label, and a type of "save" shows the
        // amount after a prefix; for example, 5 becomes "5.0". Any other non-empty type divides
        // the amount by ten before the suffix, so 8 becomes 0.8.
        PayChannelModel.PriceAdjustment adjustment = channelModel.getAdjustment();
        if (adjustment == null) {
            holder.discount.setVisibility(View.GONE);
        } else {
            String type = adjustment.getType();
            if (TextUtils.isEmpty(type)) {
                holder.discount.setVisibility(View.GONE);
            } else {
                float amount = adjustment.getAmount();
                if ("save".equals(type)) {
                    //减免金额

                    holder.discount.setVisibility(View.VISIBLE);
                    String dis = "减免" + String.valueOf(amount);
                    holder.discount.setText(dis);

                } else {
                    holder.discount.setVisibility(View.VISIBLE);
                    //打折
                    float disRest = amount / 10f;
                    String dis = String.valueOf(disRest) + "折优惠";
                    holder.discount.setText(dis);
                }
            }
        }

        return convertView;
    }

    @Override
    @AutoDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The analytics hook runs before the selection changes, with the tapped position.
        AutoDataTracker.trackItemClick(parent, view, position);
        selectedPosition = position;
        // This redraw unchecks the old row and checks the new one before the callback is told the
        // position.
        notifyDataSetChanged();
        if (callback != null) {
            callback.onPosSelected(selectedPosition);
        }
    }

    private static class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView description;
        private TextView recommend;
        private RadioButton radio;
        private TextView discount;
    }

    public interface OnPosSelectCallback {
        void onPosSelected(int pos);
    }
}
