/*
 * Pay dialog that lists PayItem rows through PayItemAdapter and keeps the pay button in step with
 * the selection. A row click or a check box change flips the item's selected flag, then redraws
 * the rows and calls updatePayButton, which shows the total from getTotalAmount when showAmount is
 * set. The pay button hands the selected, non-disabled items to OnPayConfirmListener when there
 * are any, then dismisses. Items are read from the adapter, so with no adapter the total is zero
 * and the selection is empty.
 */
package oms.mmc.widget;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.sdk.core.R;

public class MultiPayDialog extends Dialog implements View.OnClickListener {
    protected OnPayConfirmListener payConfirmListener;
    protected PayItemAdapter adapter;
    protected TextView titleView;
    protected Button payButton;
    protected boolean showAmount;
    /**
     * Format string given one float, the current total, when showAmount is true.
     */
    protected String payButtonFormat;
    protected String moneyFormat;
    protected Drawable disabledIcon;
    protected Drawable enabledIcon;

    /**
     * Price used instead of the summed total when every item is selected and enabled; -1 turns it
     * off.
     */
    protected float fixedAmount;

    protected MultiPayDialog() {
        super(null);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setOnPayConfirmListener(OnPayConfirmListener l) {
        payConfirmListener = l;
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v.getId() == R.id.mmwidget_multi_pay_button) {
            if (payConfirmListener != null) {
                List<PayItem> list = getSelectedItems();
                if (!list.isEmpty()) {
                    payConfirmListener.onConfirm(list);
                }
            }
            // Dismisses even when nothing was selected or no listener is set; the listener just
            // isn't called then.
            dismiss();
        }
    }

    private void updatePayButton() {
        float amount = getTotalAmount();
        if (showAmount) {
            payButton.setText(String.format(payButtonFormat, amount));
        } else {
            payButton.setText(R.string.oms_mmc_pay_dialog_goto_confirm);
        }
    }

    public float getTotalAmount() {
        if (adapter == null) return 0f;
        float amount = 0f;
        // Starts true so that only an unselected or disabled item clears it; with an empty item
        // list it stays true and fixedAmount is returned if set.
        boolean isAllSelected = true;
        for (PayItem item : adapter.items) {
            if (!item.selected || item.disabled) {
                isAllSelected = false;
                continue;
            }

            // Each counted item adds its discount price when useDiscount is set, else its full
            // price.
            if (item.useDiscount) {
                amount += item.discountPrice;
            } else {
                amount += item.price;
            }
        }
        // Example: items 10, 20 and 30 with fixedAmount 50 give 50 when all three are selected and
        // 30 when only 10 and 20 are; a single disabled item means the fixed amount never applies.
        return isAllSelected == true && fixedAmount != -1f ? fixedAmount : amount;
    }

    public List<PayItem> getSelectedItems() {
        List<PayItem> list = new ArrayList<PayItem>();
        if (adapter == null) return list;
        for (PayItem item : adapter.items) {
            // Same filter as getTotalAmount: a disabled item is left out even if its selected flag
            // is set.
            if (!item.disabled && item.selected) {
                list.add(item);
            }
        }
        return list;
    }

    private final class PayItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Back reference to the owning dialog, used for its formats, icons, totals and
         * updatePayButton.
         */
        MultiPayDialog owner;
        private LayoutInflater inflater;
        private List<PayItem> items;

        @Override
        public Object getItem(int position) {
            return getPayItem(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public PayItem getPayItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final PayItem item = getPayItem(position);
            ViewHolder holder;
            if (convertView == null) {
                view = inflater.inflate(R.layout.oms_mmc_multi_pay_layout_item, null);
                holder = new ViewHolder();
                holder.titleText = view.findViewById(R.id.mmwidget_multi_pay_title_text);
                holder.priceText = view.findViewById(R.id.mmwidget_multi_pay_money_text);
                holder.discountText = view.findViewById(R.id.mmwidget_multi_pay_discount_money_text);
                holder.checkBox = view.findViewById(R.id.mmwidget_multi_pay_checkbox);
                holder.icon = view.findViewById(R.id.mmwidget_multi_pay_flag_img);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleText.setText(item.title);
            // The full price is formatted even when showPrice hides it.
            holder.priceText.setText(String.format(owner.moneyFormat, item.price));
            if (item.showPrice) {
                holder.priceText.setVisibility(View.VISIBLE);
            } else {
                holder.priceText.setVisibility(View.GONE);
            }

            if (item.disabled) {
                holder.icon.setImageDrawable(owner.disabledIcon);
                // The old listener is detached before setChecked, so a recycled row doesn't write
                // this state into the item it showed before.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(false);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.titleText.setEnabled(false);
                holder.priceText.setEnabled(false);
                view.setEnabled(false);
                holder.discountText.setVisibility(View.GONE);
                // setFlags replaces all paint flags, which clears a strike-through left on a
                // recycled row.
                holder.priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            } else {
                holder.icon.setImageDrawable(owner.enabledIcon);
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(item.selected);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @AutoDataInstrumented
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AutoDataTracker.trackViewOnClick(buttonView);
                        // The model is updated first so the pay button total and the redrawn rows
                        // see the new selection; rows are redrawn because the discount display
                        // depends on the total.
                        item.selected = isChecked;
                        owner.updatePayButton();
                        PayItemAdapter.this.notifyDataSetChanged();
                    }
                });
                holder.checkBox.setEnabled(true);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.titleText.setEnabled(true);
                holder.priceText.setEnabled(true);
                view.setEnabled(true);

                // The discount shows when the total equals fixedAmount or the item opts into its
                // discount, and the item has a discount price other than -1. With fixedAmount 50
                // and all items selected for a total of 50, every row with a discount price shows
                // it and strikes through its full price.
                if ((owner.getTotalAmount() == owner.fixedAmount || item.useDiscount) && item.discountPrice != -1f) {
                    holder.discountText.setText(String.format(owner.moneyFormat, item.discountPrice));
                    holder.discountText.setVisibility(View.VISIBLE);
                    holder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.discountText.setVisibility(View.GONE);
                    holder.priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
                }
            }
            return view;
        }

        @AutoDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AutoDataTracker.trackListView(adapterView, view, position);
            PayItem item = getPayItem(position);
            // Disabled rows ignore clicks, matching their disabled, hidden check box.
            if (item.disabled) return;
            item.selected = !item.selected;
            notifyDataSetChanged();
            owner.updatePayButton();
        }

        class ViewHolder {
            TextView titleText;
            TextView priceText;
            TextView discountText;
            CheckBox checkBox;
            ImageView icon;
        }
    }

    public static interface OnPayConfirmListener {
        void onConfirm(List<PayItem> items);
    }

    public static class PayItem {
        String title;
        boolean disabled;
        float price;
        /**
         * -1 marks an item without a discount price.
         */
        float discountPrice;
        boolean showPrice;
        boolean useDiscount;
        boolean selected;
    }
}
