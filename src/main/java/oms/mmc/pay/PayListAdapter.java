/*
 * Feeds a list of payment modes to an AdapterView and keeps one selected row, shown by its radio
 * button. getView draws each row from an MMCPayOnLineParams item. onItemClick runs with the
 * adapter registered as the click listener: it stores the clicked position, redraws all rows so
 * only that radio stays checked, and reports the position to the optional
 * OnSelectedChangedListener.
 */
package oms.mmc.pay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import java.util.List;

public class PayListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private List<MMCPayOnLineParams> items;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is checked before any click. It is a bare position and is not
     * adjusted if items change.
     */
    private int selectedPosition = 0;

    private OnSelectedChangedListener listener;

    public void setListener(OnSelectedChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The list is held by reference; changing it later needs notifyDataSetChanged to show.
     */
    public PayListAdapter(Context cxt, List<MMCPayOnLineParams> items) {
        inflater = LayoutInflater.from(cxt);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MMCPayOnLineParams getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
        // when convertView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.com_velviria_pay_list_item, parent, false);
            holder.icon = convertView.findViewById(R.id.com_velviria_pay_mode_icon_img);
            holder.name = convertView.findViewById(R.id.com_velviria_pay_mode_name);
            holder.recommend = convertView.findViewById(R.id.com_velviria_pay_mode_recommend);
            holder.description = convertView.findViewById(R.id.com_velviria_pay_mode_description);
            holder.radio = convertView.findViewById(R.id.com_velviria_pay_mode_rbtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MMCPayOnLineParams item = items.get(position);
        // Icons by paymodeId: "2" and "5" both use the wx image, "3" the union image, "4" the gm
        // image, and any other id the ali image. A null paymodeId throws.
        if(item.paymodeId.equals("2")){
            holder.icon.setImageResource(R.drawable.com_velviria_pay_wx_img);
        }else if(item.paymodeId.equals("3")){
            holder.icon.setImageResource(R.drawable.com_velviria_pay_union_img);
        }else if(item.paymodeId.equals("4")){
            holder.icon.setImageResource(R.drawable.com_velviria_pay_gm_img);
        }else if(item.paymodeId.equals("5")){
            holder.icon.setImageResource(R.drawable.com_velviria_pay_wx_img);
        }else{
            holder.icon.setImageResource(R.drawable.com_velviria_pay_ali_img);
        }
        holder.name.setText(item.paymodeName);
        holder.description.setText(item.description);
        // Each branch sets both badge visibility and text color because a recycled row keeps the
        // previous item's state. The badge and highlight color appear only when isRecommend is "1"
        // and recommendString is non-empty.
        if (item.isRecommend.equals("1")) {
            if (TextUtils.isEmpty(item.recommendString)) {
                holder.recommend.setVisibility(View.GONE);
                holder.description.setTextColor(Color.parseColor("#3D3C3C"));
            } else {
                holder.recommend.setVisibility(View.VISIBLE);
                holder.recommend.setText(item.recommendString);
                holder.description.setTextColor(Color.parseColor("#FF6900"));
            }
        } else {
            holder.recommend.setVisibility(View.GONE);
            holder.description.setTextColor(Color.parseColor("#3D3C3C"));
        }
        if (selectedPosition == position) {
            holder.radio.setChecked(true);
        } else {
            holder.radio.setChecked(false);
        }
        return convertView;
    }

    @Override
    @AutoDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tracking runs first; then the redraw updates every visible radio before the listener
        // hears the new position.
        AutoDataTracker.trackItemClick(parent, view, position);
        selectedPosition = position;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onPosSelected(selectedPosition);
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView recommend;
        TextView description;
        RadioButton radio;
    }

    public static interface OnSelectedChangedListener {
        public void onPosSelected(int pos);
    }
}
