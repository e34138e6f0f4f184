/*
 * Shows a titled, scrollable list of strings and reports taps to a listener supplied by the
 * caller. Each constructor inflates the same layout into this frame. setItems then wraps the array
 * in a fresh adapter, and setItemClick forwards clicks straight to the inner ListView, so the
 * position a listener receives is an index into the last array passed to setItems.
 */
package com.velviria.feelsowarm.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velviria.feelsowarm.user.R;

public class CountryListView extends FrameLayout {

    private TextView titleView;
    private ListView listView;
    private String[] items;

    public CountryListView(Context context) {
        super(context);
        initView();
    }

    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CountryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Inflates with this frame as parent, so the layout's views become children here and the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.user_country_list_sheet_view, this);
        titleView = findViewById(R.id.talvavan_country_list_title);
        titleView.setText("所在地区");
        listView = findViewById(R.id.talvavan_country_list_view);
    }

    /**
     * 设置Items
     *
     * @param items
     */
    public void setItems(String[] items) {
        // The array must be non-null, since the adapter's getCount reads its length; each call
        // swaps in a new adapter rather than updating the old one.
        this.items = items;
        listView.setAdapter(new CountryAdapter(getContext(), items));
    }

    /**
     * Item点击监听
     *
     * @param itemClickListener
     */
    public void setItemClick(AdapterView.OnItemClickListener itemClickListener) {
        listView.setOnItemClickListener(itemClickListener);
    }

    private static class CountryAdapter extends BaseAdapter {

        private String[] items;
        private Context context;

        public CountryAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        public String itemAt(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids only stay stable while the array stays the same.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycles rows: a new row is inflated only when the list has none to reuse, and its
            // TextView is kept in the tag so reused rows skip the lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.user_country_sheet_list_item, null);
                holder.textView = convertView.findViewById(R.id.talvavan_login_country_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String item = itemAt(position);
            holder.textView.setText(item);
            return convertView;
        }
    }

    private static class ViewHolder {
        private TextView textView;
    }
}
