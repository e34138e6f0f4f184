/*
 * Fragment dialog for ordering a paid trial chat with a teacher. It shows the teacher, an optional
 * discounted trial option and two priced durations, fetches the user's balance, and posts an order
 * for the chosen duration. initContent calls updateView, which reads the data, view info and
 * introduction and starts an asynchronous balance request, so callers set those before showing.
 * When the balance arrives, updateBalance fills prices and preselects an option; taps then go
 * through selectType, setPriceSelected and checkBalance. orderSent keeps onDialogDismiss from
 * reporting an ordered dismissal to the caller.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.callback.AccompanyHttpCallback;
import com.velviria.feelsowarm.accompany.util.AccompanyNavigator;
import com.velviria.feelsowarm.accompany.widget.AccompanyTryToChatPriceView;
import com.velviria.feelsowarm.base.alert.BaseCodeGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.AccompanyViewInfoModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.HttpClient;
import com.velviria.feelsowarm.base.http.NcoinRequest;
import com.velviria.feelsowarm.base.util.AppUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SpanUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.SimpleTextView;
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel;
import com.velviria.feelsowarm.service.mine.MineService;

import java.util.Locale;
import java.util.Map;


public class TryToChatDialog extends BaseCodeGestureFragmentDialog implements View.OnClickListener {
	public TryToChatDialog() {
	}

	private ImageView avatarView;
	private TextView nameText;
	private SimpleTextView goButton;
	private TextView rechargeText;
	private int unitPrice;
	/**
	 * 0 until an option is chosen; 1 is the discounted trial, 2 the unit-price option and 3 the
	 * double-price one. durationOf maps this value to the order's duration.
	 */
	private int selectedType = 0;
	private String avatarUrl;
	private String teacherName;
	private String teacherUserId;
	private TextView tryBalanceText;
	private String channel = "app";
	private boolean orderSent;
	private String introduce;
	private TextView introduceText;
	private AccompanyTryToChatPriceView price60View;
	private AccompanyTryToChatPriceView price30View;
	private AccompanyTryToChatPriceView exclusivePriceView;
	/**
	 * Used as the discounted option's price and compared against the balance in selectType.
	 * updateBalance only sets it on the view when it is above zero.
	 */
	private int exclusivePrice = 10;//专属价格
	private AccompanyViewInfoModel viewInfo;
	private int totalTryNum;
	private int balance;
	boolean balanceEnough;
	private DialogInterface.OnDismissListener dismissListener;
	private boolean hasExclusiveTry;
	private TextView tryCountText;
	private TextView priceText;


	@Override
	protected int getLayoutId() {
		return R.layout.accompany_dialog_try_to_chat;
	}

	@Override
	protected void initContent(View contentView) {
		exclusivePriceView = contentView.findViewById(R.id.accompany_dialog_try_to_chat_price_0);
		introduceText = contentView.findViewById(R.id.accompany_dialog_try_to_chat_introduce);
		price30View = contentView.findViewById(R.id.accompany_dialog_try_to_chat_price_30);
		price60View = contentView.findViewById(R.id.accompany_dialog_try_to_chat_price_60);
		goButton = contentView.findViewById(R.id.accompany_dialog_try_to_chat_go);
		tryBalanceText = contentView.findViewById(R.id.accompany_dialog_try_to_chat_try_balance);
		avatarView = contentView.findViewById(R.id.accompany_dialog_try_to_chat_avatar);
		nameText = contentView.findViewById(R.id.accompany_dialog_try_to_chat_name);
		priceText = contentView.findViewById(R.id.accompany_dialog_try_to_chat_price);
		tryCountText = contentView.findViewById(R.id.accompany_dialog_try_to_chat_try_count);
		rechargeText = contentView.findViewById(R.id.accompany_dialog_try_to_chat_try_recharge);

		goButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		rechargeText.setOnClickListener(this);
		exclusivePriceView.setOnClickListener(this);
		price30View.setOnClickListener(this);
		price60View.setOnClickListener(this);
		updateView();
	}

	private void updateView() {
		exclusivePriceView.setMinutes("限时优惠");
		int themeColor = ContextCompat.getColor(avatarView.getContext(), R.color.base_common_color);
		ImageLoadUtils.loadAvatar(avatarView, avatarUrl);
		nameText.setText(teacherName);
		introduceText.setText(introduce);

		// The remaining-count line is made visible only when a discounted trial exists; otherwise
		// it is left as the layout has it.
		if (hasExclusiveTry) {
			tryCountText.setVisibility(View.VISIBLE);
			tryCountText.setText(new SpanUtils().append("剩余").append(String.valueOf(totalTryNum)).setForegroundColor(themeColor).append("次优惠").create());
		}
		// Prices, balance and the preselected option are filled only when this request returns
		// non-null data, and unitPrice is read at that moment.
		NcoinRequest.requestBalance(getContext(), getClass().getSimpleName(), data -> {
			if (data != null) {
				updateBalance(unitPrice, data.getRechargeCionBalance(), themeColor);
			}
		});
	}


	/**
	 * Writes to the price views, so it works only after initContent has bound them. Example: unit
	 * 30 shows 30 and 60 on the two options.
	 */
	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
		price30View.setPrice(unitPrice);
		price60View.setPrice(2 * unitPrice);
		priceText.setText(String.format("%dN币", unitPrice));
	}

	public void setViewInfo(AccompanyViewInfoModel viewInfo) {
		this.viewInfo = viewInfo;
		this.totalTryNum = viewInfo.getTotalTryNum();
		// Must be called before the balance arrives, because updateBalance picks the preselected
		// option from hasExclusiveTry and selectType(1) reads viewInfo.
		this.hasExclusiveTry = viewInfo.getExclusiveTryNum() > 0;
	}

	public void setData(String avatarUrl, String name, int price, String teacherUserId) {
		this.avatarUrl = avatarUrl;
		this.teacherName = name;
		this.teacherUserId = teacherUserId;
		this.unitPrice = price;
	}

	private void updateBalance(int price, int balance, int themeColor) {
		this.balance = balance;
		tryBalanceText.setText(String.format(Locale.getDefault(), "%dN币", balance));
		setUnitPrice(price);
		if (exclusivePrice > 0) {
			exclusivePriceView.setPrice(exclusivePrice);
		}
		// On this first call selectedType is still 0, so selectType below always runs and sets the
		// button again for the chosen option.
		if (price > balance) {
			goButton.setText("N币不足 请先充值");
			goButton.setEnabled(false);
			balanceEnough = false;
		} else {
			balanceEnough = true;
			goButton.setEnabled(true);
		}

		if (hasExclusiveTry) {
			//  选中“限时优惠”
			selectType(1);
			setPriceSelected(true, false, false);
		} else {
			// Without a discounted trial its option is hidden, so taps can only choose type 2 or 3
			// and selectType never needs viewInfo.
			exclusivePriceView.setVisibility(View.GONE);
			// 如果没有限时优惠，那么选中第二个
			selectType(2);
			setPriceSelected(false, true, false);
		}
	}

	private void setPriceSelected(boolean price0, boolean price30, boolean price60) {
		// The discounted view's selection is left untouched when the view is hidden.
		if (hasExclusiveTry) {
			exclusivePriceView.setSelected(price0);
		}
		this.price30View.setSelected(price30);
		this.price60View.setSelected(price60);
	}

	private void selectType(int type) {
		// An unchanged type returns early, so the button state is only recomputed on an actual
		// change.
		if (selectedType == type) return;
		boolean price0Selected = type == 1;
		if (price0Selected) {
			// The discount is judged against exclusivePrice, not unitPrice. Example: with the
			// default 10 and a balance of 5, the button is disabled with the recharge prompt.
			if (viewInfo.getExclusiveTryNum() > 0) {
				if (exclusivePrice > balance) {
					goButton.setEnabled(false);
					goButton.setText("N币不足 请先充值");
				} else {
					goButton.setEnabled(true);
					goButton.setText("确认邀约");
				}
			} else {
				goButton.setText("已试聊过");
				goButton.setEnabled(false);
			}
		} else {
			// Example with unit 30 and balance 50: type 2 compares 30 and enables the button,
			// while type 3 compares 60 and disables it.
			checkBalance(type == 2 ? unitPrice : 2 * unitPrice);
		}

		// Assigned after the checks, and this is the value putParams sends once the go button is
		// tapped.
		selectedType = type;
	}

	private void checkBalance(int price) {
		if (balance >= price) {
			goButton.setText("确认邀约");
			goButton.setEnabled(true);
		} else {
			goButton.setText("余额不足，请先充值");
			goButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(final View v) {
		if (v == goButton) {
			// Set before dismiss so that onDialogDismiss, triggered by the dismissal, neither
			// notifies the caller's listener nor dismisses again.
			orderSent = true;
			dismiss();
			HttpClient.getInstance().post(getClass().getSimpleName(), "/company/teacher/v3/order", this::putParams, new AccompanyHttpCallback<AccompanyOrderModel>() {

				@Override
				public void handleData(AccompanyOrderModel orderModel) {
					ToastUtils.getInstance().show(R.string.accompany_invite_success);
					// The dialog is already dismissed when this runs, so the order page opens from
					// the application's current activity.
					Activity activity = BaseApplication.getApplication().getCurrentActivity();
					ServiceRouter.getService(MineService.class).goWebViewActivity(activity, "", HttpApi.getBuyOrderUrl(orderModel.getConversation().getId()));
				}
			});
		} else if (v == rechargeText) {
			AccompanyNavigator.openRecharge(AppUtils.findActivity(v.getContext()));
		} else if (v == exclusivePriceView) {
			selectType(1);
			setPriceSelected(true, false, false);
		} else if (v == price30View) {
			selectType(2);
			setPriceSelected(false, true, false);
		} else if (v == price60View) {
			selectType(3);
			setPriceSelected(false, false, true);
		} else if (v == avatarView) {
			AccompanyNavigator.openUserInfo(getActivity(), teacherUserId, "V090_Accompany_Buy_Dialog_Head_click");
		}
	}

	private void putParams(Map param) {
		param.put("teacher_user_id", teacherUserId);
		param.put("channel", channel);
		// Example: type 2 sends duration 15.
		param.put("duration", durationOf(selectedType));
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Installed on every start, routing the dialog's dismissal through onDialogDismiss.
		getDialog().setOnDismissListener(di -> onDialogDismiss(di));
	}

	private void onDialogDismiss(DialogInterface di) {
		try {
			// Only dismissals without an order are reported, and then the fragment itself is
			// dismissed. Exceptions from the listener or from dismiss are printed and swallowed.
			if (!orderSent) {
				if (dismissListener != null) {
					dismissListener.onDismiss(di);
				}
				dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public void setExclusivePrice(int exclusivePrice) {
		this.exclusivePrice = exclusivePrice;
	}

	private String durationOf(int selectedType) {

		// 1 gives 2, 2 gives 15, and any other value, including the initial 0, gives 30.
		return selectedType == 1 ? "2" : selectedType == 2 ? "15" : "30";
	}

	@Override
	protected boolean shouldRemoveViews() {
		return true;
	}

	@Override
	protected float getDimAmount() {
		return 0.5F;
	}
}
