/*
 * Supplies rows for a list of prize entities, each row showing an icon, a title, an expiry date
 * and a status label. getView reuses recycled rows through a tagged holder, parses the prize rule
 * id with PrizeType to pick the icon and background, then lets the prize status override the
 * background and set the label. addPrizes appends and replacePrizes swaps the whole backing list,
 * and both notify the list so it redraws.
 */
package oms.mmc.pay.prize;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.sdk_pay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrizeAdapter extends BaseAdapter {
	/**
	 * Backing list, created empty in the constructor and changed only through addPrizes and
	 * replacePrizes, so getCount and getView always read the same contents.
	 */
	private List<MMCPrizeEntity> items;
	private LayoutInflater inflater;
	private Context context;

	@Override
	public Object getItem(int position) {
		return getPrizeAt(position);
	}

	public PrizeAdapter(Context context) {
		this.items = new ArrayList<MMCPrizeEntity>();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void addPrizes(List<MMCPrizeEntity> prizes) {
		items.addAll(prizes);
		notifyDataSetChanged();
	}

	public void replacePrizes(ArrayList<MMCPrizeEntity> prizes) {
		items.clear();
		items.addAll(prizes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Caches a row's child views on the row itself through setTag, so a recycled row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		public View containerView;
		public ImageView iconView;
		public TextView titleView;
		public TextView dateView;
		public TextView useView;
	}

	public MMCPrizeEntity getPrizeAt(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int index, View view, ViewGroup viewgroup) {
		PrizeAdapter.ViewHolder holder = null;

		if (view == null) {
			holder = new PrizeAdapter.ViewHolder();
			view = inflater.inflate(R.layout.oms_mmc_prize_listview_item, viewgroup, false);

			holder.containerView = view.findViewById(R.id.lingji_prize_listview_item_container);
			holder.iconView = view.findViewById(R.id.lingji_prize_listview_item_icon);
			holder.titleView = view.findViewById(R.id.lingji_prize_listview_item_title);
			holder.dateView = view.findViewById(R.id.lingji_prize_listview_item_date);
			holder.useView = view.findViewById(R.id.lingji_prize_listview_item_use);

			view.setTag(holder);
		} else {
			holder = (PrizeAdapter.ViewHolder) view.getTag();
		}

		MMCPrizeEntity prize = items.get(index);

		int iconRes;
		int containerBg;
		// Malformed rule ids fall back to the default type, whose big type 6 lands in the app icon
		// branch below.
		PrizeType prizeType = PrizeType.fromRuleId(prize.getPrizeruleid());

		// icon and background depend on the big type of the prize rule id
		switch (prizeType.getBigType()) {
		case 1:
			iconRes = R.drawable.oms_mmc_prize_gift_wap;
			containerBg = R.drawable.oms_mmc_prize_item_no_use_act;
			break;
		case 2:
		case 3:
			iconRes = R.drawable.oms_mmc_prize_gift_shop;
			containerBg = R.drawable.oms_mmc_prize_item_no_use_act;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
			iconRes = R.drawable.oms_mmc_prize_gift_app;
			containerBg = R.drawable.oms_mmc_prize_item_no_use_nor;
			break;
		default:
			iconRes = R.drawable.oms_mmc_prize_gift_app;
			containerBg = R.drawable.oms_mmc_prize_item_no_use_nor;
			break;
		}
		holder.iconView.setImageResource(iconRes);

		// Statuses 1 and 3 replace the background chosen by big type with the used background,
		// while the other statuses keep it.
		if (prize.getPrizestatus() == 0) {
			holder.useView.setText(R.string.oms_mmc_prize_text_use);
		} else if (prize.getPrizestatus() == 1) {
			containerBg = R.drawable.oms_mmc_prize_item_used;
			holder.useView.setText(R.string.oms_mmc_prize_text_used);
		} else if (prize.getPrizestatus() == 2) {
			holder.useView.setText(R.string.oms_mmc_prize_text_using);
		} else if (prize.getPrizestatus() == 3) {
			containerBg = R.drawable.oms_mmc_prize_item_used;
			holder.useView.setText(R.string.oms_mmc_prize_text_over_time);
		}else if (prize.getPrizestatus() == 4) {
			holder.useView.setText(R.string.oms_mmc_prize_text_wait_active);
		}
		holder.containerView.setBackgroundResource(containerBg);

		int num = (int) prize.getNum();

		// With price type "1" and a non-zero amount, the title is name, amount and the coupon
		// suffix; otherwise the text from getSaleDiscount is appended, or nothing when that text
		// comes back empty.
		if("1".equals(prize.getPriceType()) && num != 0){
			holder.titleView.setText(prize.getPrizename() + num + context.getString(R.string.com_velviria_pay_act_time_coupon));
		}else{
			String nums = MMCPrizeEntity.getSaleDiscount(prize.getNum());
			if(TextUtils.isEmpty(nums)){
				holder.titleView.setText(prize.getPrizename());
			}else{
				holder.titleView.setText(prize.getPrizename() + nums + "折");
			}
		}



		// Overtime holds seconds and is scaled to milliseconds for Date; a non-numeric value makes
		// parseLong throw NumberFormatException.
		long time = Long.parseLong(prize.getOvertime()) * 1000;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		String date = context.getString(R.string.oms_mmc_prize_text_limit_time) + formatter.format(new Date(time));
		holder.dateView.setText(date);

		return view;
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so an id follows the row's place in the list rather than the
		// prize itself.
		return position;
	}
}
