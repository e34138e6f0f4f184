/*
 * Collects bank card details for the signed-in user and forwards them to the verification code
 * screen. On start it asks the server for real-name info to prefill the holder name, phone and ID
 * number. When the card number field loses focus, it looks up the bank name locally from the
 * number. Submitting checks the required fields, then passes them on with the launch extras
 * "type_origin_" and "coin_type" to VerificationCodeActivity. It listens on the event bus between
 * onCreate and onDestroy and closes itself when an event of type 20001 arrives.
 */
package com.velviria.feelsowarm.ncoin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.api.NcoinApi;
import com.velviria.feelsowarm.ncoin.bean.RealUserInfo;
import com.nanchen.bankcardutil.BankInfoUtil;

import oms.mmc.util.DensityUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

  private EditText numberEdit;
  private EditText bankNameEdit;
  private EditText phoneEdit;
  private TextView nameText;
  private TextView idNumberText;
  private EditText subbranchEdit;
  private View nextButtonBg;
  /**
   * Set when the layout listener decides the soft keyboard is open, so the next button background
   * is shown again only on an open-to-closed change and not on every layout pass.
   */
  private boolean keyboardVisible = false;

  private static final String TAG = AddBankCardActivity.class.getSimpleName();

  /**
   * Registering here pairs with the unregister in onDestroy, so setUserData receives events only
   * while the screen exists.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBusUtils.register(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.ncoin_activity_add_bank_card;
  }

  /**
   * Both extras are read back in submitBankInfo. A null coinType leaves the "coin_type" extra out,
   * so getStringExtra later yields null for it.
   */
  public static void start(Activity context, int type_origin_, String coinType) {
    Intent intent = new Intent(context, AddBankCardActivity.class);
    intent.putExtra("type_origin_", type_origin_);
    if (coinType != null) intent.putExtra("coin_type", coinType);
    context.startActivity(intent);
  }

  /**
   * The request is asynchronous: showRealUserInfo runs later and writes into views that initData
   * looks up.
   */
  @Override
  protected void initViews() {
    loadRealUserInfo();
  }

  @Override
  protected void initData() {
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setTitle("添加银行卡");
    }
    nameText = findViewById(R.id.ncoin_activity_add_bank_card_name_text);
    numberEdit = findViewById(R.id.ncoin_activity_add_bank_card_number);
    bankNameEdit = findViewById(R.id.ncoin_activity_add_bank_card_bank);
    phoneEdit = findViewById(R.id.ncoin_activity_add_bank_card_phone);
    idNumberText = findViewById(R.id.ncoin_activity_add_bank_card_identification_number);
    nextButtonBg = findViewById(R.id.ncoin_activity_add_bank_card_next_bg);
    subbranchEdit = findViewById(R.id.ncoin_activity_add_bank_card_subbranch);

    findViewById(R.id.ncoin_activity_add_bank_card_next).setOnClickListener(this);

    final View root = findViewById(R.id.ncoin_activity_add_bank_card_root);
    // The lookup runs on focus loss, not on each keystroke, so the bank field is not rewritten
    // while the number is still being typed.
    numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        // 失去焦点
        if (!hasFocus) {
          detectBankName();
        }
      }
    });
    // Focusing the number field first means the user's first move to another field triggers the
    // bank name lookup.
    numberEdit.requestFocus();
    // The keyboard is inferred from the height gap between the window's root view and this
    // layout's root. An open keyboard shrinks the layout, so the gap grows.
    root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Example: a root view 1920px tall and a layout 1100px tall give a gap of 820. At a
        // density of 3, 200dp is 600px, so the keyboard counts as open and the button background
        // is hidden.
        int heightDiff = root.getRootView().getHeight() - root.getHeight();
        if (heightDiff < DensityUtils.dp2px(AddBankCardActivity.this, 200)) {
          if (keyboardVisible) {
            nextButtonBg.setVisibility(View.VISIBLE);
            keyboardVisible = false;
          }
        } else {
          keyboardVisible = true;
          nextButtonBg.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Returns early on an empty number, or when BankInfoUtil reports "未知", so a bank name typed by
   * hand survives a failed lookup.
   */
  private void detectBankName() {
    String cardNumber = numberEdit.getText().toString();
    if (TextUtils.isEmpty(cardNumber)) {
      return;
    }
    BankInfoUtil cardUtils = new BankInfoUtil(cardNumber);
    String bankName = cardUtils.getBankName();
    if ("未知".equals(bankName)) {
      return;
    }
    bankNameEdit.setText(bankName);
  }


  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.ncoin_activity_add_bank_card_next) {
      submitBankInfo();
    }
  }

  /**
   * Card number, bank name and phone share one message. The branch is checked only after them, so
   * if both checks fail the user sees only the first toast. type_origin_ defaults to 0 when the
   * launch intent lacks it.
   */
  private void submitBankInfo() {
    String bankNumber = numberEdit.getText().toString();
    String bankName = bankNameEdit.getText().toString();
    String phone = phoneEdit.getText().toString();
    String subbranch = subbranchEdit.getText().toString();
    if (TextUtils.isEmpty(bankNumber) || TextUtils.isEmpty(bankName) || TextUtils.isEmpty(phone)) {
      ToastUtils.getInstance().show(AddBankCardActivity.this, R.string.please_input_complete_info);
    } else if (TextUtils.isEmpty(subbranch)) {
      ToastUtils.getInstance().show(AddBankCardActivity.this, R.string.please_input_bank_info);
    } else {
      Intent intent = getIntent();
      int type_origin_ = intent.getIntExtra("type_origin_", 0);
      String coinType = intent.getStringExtra("coin_type");
      VerificationCodeActivity.start(this, bankNumber, bankName, phone, subbranch, type_origin_, coinType);
    }
  }

  private void loadRealUserInfo() {
    // TAG is the request tag, so the request can be identified by this screen's class name.
    NcoinApi.getRealUserInfo(this, TAG, this::showRealUserInfo);
  }

  /**
   * A null result, which the API gives on any failed or error response, leaves the fields as laid
   * out. Otherwise the title reads "请添加", then the real name in pink, then "的银行卡".
   */
  private void showRealUserInfo(RealUserInfo realUserInfo) {
    if (realUserInfo != null) {
      nameText.setText("请添加");
      SpannableString spannableString = new SpannableString(realUserInfo.getRealName());
      // The span covers the whole real name, from index 0 to its length, so only the name is
      // colored.
      spannableString.setSpan(new ForegroundColorSpan(0xfffe4278), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      nameText.append(spannableString);
      nameText.append("的银行卡");

      phoneEdit.setText(realUserInfo.getPhone());
      idNumberText.setText(realUserInfo.getIdNumber());
    }
  }

  /**
   * Runs on the main thread because it may call finish. Any event type other than 20001 is
   * ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void setUserData(EventMessage messageEvent) {
    int type = messageEvent.getType();

    switch (type) {
      case 20001:
        finish();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusUtils.unregister(this);
  }
}
