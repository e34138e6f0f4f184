/*
 * Shows the user's bank card and lets them add or delete one. initViews fetches the card list.
 * Only the first card is displayed and kept in bankCard, which delete later uses for its id. The
 * action bar's "more" icon opens a bottom dialog with delete and cancel. A successful delete posts
 * event type 20003 and switches to the empty state. An event of type 20001 on the event bus,
 * registered from onCreate to onDestroy, reloads the list.
 */
package com.velviria.feelsowarm.ncoin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.api.NcoinApi;
import com.velviria.feelsowarm.ncoin.bean.BankCardList;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 银行卡显示和管理
 */
public class BankCardActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
  private static final String TAG = BankCardActivity.class.getSimpleName();

  /**
   * Created in code only when an action bar exists. showEmptyState switches its visibility
   * together with the card and empty views.
   */
  private ImageView moreButton;
  private TextView addButton;
  private TextView bankNameText;
  private TextView phoneText;
  private TextView cardNumberText;
  private TextView cardTypeText;
  private View listView;
  private View emptyView;
  /**
   * The first entry of the last non-empty list loaded. deleteBankCard reads its bank id.
   */
  private BankCardList.BankCard bankCard;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBusUtils.register(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.ncoin_activity_bank_card;
  }

  public static void start(Activity context) {
    Intent intent = new Intent(context, BankCardActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void initViews() {
    loadBankCards();
  }

  @Override
  protected void initData() {
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setTitle("银行卡");
      // Gravity.END places the custom view at the trailing edge of the action bar.
      ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END);

      moreButton = new ImageView(this);
      moreButton.setImageResource(R.drawable.base_more_black);
      supportActionBar.setCustomView(moreButton, params);
      // Stays hidden until showBankCard finds a card.
      moreButton.setVisibility(View.GONE);
      // Without this flag the action bar does not draw the custom view, and the more icon never
      // appears.
      supportActionBar.setDisplayShowCustomEnabled(true);
      moreButton.setOnClickListener(this);
    }

    emptyView = findViewById(R.id.ncoin_activity_bank_card_empty);
    addButton = findViewById(R.id.ncoin_activity_add_bank_card_btn);
    addButton.setOnClickListener(this);
    bankNameText = findViewById(R.id.ncoin_bank_card_item_bank_name);
    phoneText = findViewById(R.id.ncoin_bank_card_item_phone);
    cardNumberText = findViewById(R.id.ncoin_bank_card_item_card_number);
    cardTypeText = findViewById(R.id.ncoin_bank_card_item_bank_card_type);
    listView = findViewById(R.id.ncoin_activity_bank_card_list);
  }

  @Override
  public void onClick(View v) {
    // The two checks are separate ifs on different views, so at most one of them matches a given
    // click.
    if (v.getId() == R.id.ncoin_activity_add_bank_card_btn) {
      // Opens the add screen with origin 2 and no coin type, so the "coin_type" extra is absent
      // there.
      AddBankCardActivity.start(getActivity(), 2, null);
    }
    if (v == moreButton) {
      showMoreDialog();
    }
  }

  /**
   * The window is set up after show(): its content is replaced by the dialog layout, which is why
   * the delete and cancel views are looked up on the window itself.
   */
  private void showMoreDialog() {
    AlertDialog dialog = new AlertDialog.Builder(this, R.style.base_no_margin_dialog_theme).create();
    dialog.show();
    Window window = dialog.getWindow();
    window.setGravity(Gravity.BOTTOM);
    window.setContentView(R.layout.ncoin_dialog_bankcard_more);
    // Full width and content height, with gravity BOTTOM, make the dialog a sheet along the bottom
    // edge.
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    window.setWindowAnimations(com.velviria.feelsowarm.service.R.style.base_anim_popupwindow);
    // Clearing the decor padding lets the dialog content reach the screen edges.
    window.getDecorView().setPadding(0, 0, 0, 0);

    window.findViewById(R.id.ncoin_dialog_bankcard_more_delete).setOnClickListener((v) -> {
      // The dialog closes right after the request starts. Its outcome is handled in
      // deleteBankCard's callback.
      deleteBankCard();
      dialog.dismiss();
    });
    window.findViewById(R.id.ncoin_dialog_bankcard_more_cancel).setOnClickListener((v) -> {
      dialog.dismiss();
    });
  }

  /**
   * A null result or an inactive state shows the network error toast and leaves the card on
   * screen. Success shows a toast, posts event type 20003 for other subscribers and switches to
   * the empty view.
   */
  private void deleteBankCard() {
    NcoinApi.deleteBankCard(this, TAG, bankCard.getBankId(), stateResult -> {
      if (stateResult != null && stateResult.isStateActive()) {
        ToastUtils.getInstance().show(BankCardActivity.this, R.string.delete_success);
        EventMessage eventMessage = new EventMessage();
        eventMessage.setType(20003);
        EventBusUtils.post(eventMessage);
        showEmptyState(false);
      } else {
        ToastUtils.getInstance().show(BankCardActivity.this, R.string.internet_error);
      }
    });
  }

  /**
   * A null list object, which the API returns on failure, only shows a toast and keeps the current
   * views. A non-null object with a null or empty inner list shows the empty state.
   */
  private void loadBankCards() {
    NcoinApi.getBankCardList(this, TAG, bankCardList -> {
      if (bankCardList != null) {
        showBankCard(bankCardList.getList());
      } else {
        ToastUtils.getInstance().show(BankCardActivity.this, R.string.internet_error);
      }
    });
  }

  /**
   * true means a card exists: it shows the card view and the more icon and hides the empty view.
   * false does the reverse.
   */
  private void showEmptyState(boolean isExist) {
    if (isExist) {
      emptyView.setVisibility(View.GONE);
      moreButton.setVisibility(View.VISIBLE);
      listView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.VISIBLE);
      moreButton.setVisibility(View.GONE);
      listView.setVisibility(View.GONE);
    }
  }

  private void showBankCard(List<BankCardList.BankCard> list) {
    if (list == null || list.isEmpty()) {
      showEmptyState(false);
    } else {
      showEmptyState(true);
      bankCard = list.get(0);
      bankNameText.setText(bankCard.getBankName());
      phoneText.setText("手机尾号：" + bankCard.getPhoneEnd());
      String cardNum = bankCard.getBankNumber();
      // Shows only the last four characters, for example "6222021234567890" becomes "7890". A
      // number of four or fewer characters leaves the field's previous text.
      if (cardNum != null && cardNum.length() > 4) {
        cardNumberText.setText(cardNum.substring(cardNum.length() - 4));
      }
      cardTypeText.setText(bankCard.getCardType());
    }
  }

  /**
   * Reloads on type 20001, the same type that makes AddBankCardActivity finish, so one posted
   * event closes the add screen and refreshes this list.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void setUserData(EventMessage messageEvent) {
    int type = messageEvent.getType();

    switch (type) {
      case 20001:
        loadBankCards();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusUtils.unregister(this);
  }
}
