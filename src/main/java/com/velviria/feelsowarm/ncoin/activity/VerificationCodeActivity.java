/*
 * Confirms adding a bank card by phone verification code. start packs the card number, bank name,
 * phone, branch, origin type and coin type into extras. initViews reads them, masks the phone for
 * display and requests a code at once. Confirm sends the typed code with the card details to
 * NcoinApi.addBankCard. On success it posts an EventMessage with code 20001, the origin and the
 * coin type, then closes. The send control asks for another code and runs a countdown once a code
 * is sent, which onDestroy resets.
 */
package com.velviria.feelsowarm.ncoin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ButtonCountDownTimer;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.ncoin.R;
import com.velviria.feelsowarm.ncoin.api.NcoinApi;

public class VerificationCodeActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private TextView confirmView;
    private TextView sendCodeView;
    private TextView phoneView;
    private EditText codeInput;
    private String bankNumber;
    private String bankName;
    private String subbranch;
    private String phoneNumber;
    /**
     * Passed as the request tag for both the send-code and add-card calls.
     */
    private static final String TAG = AddBankCardActivity.class.getSimpleName();

    /**
     * Created on the first successful send and reused for every later resend.
     */
    protected ButtonCountDownTimer countDownHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The extra keys here must match those read in initViews and onSubmitResult, or the fields
     * come back null or as defaults.
     */
    public static void start(Activity activity, String bankNumber, String bankName, String phone, String subbranch, int type, String coinType) {
        Intent intent = new Intent(activity, VerificationCodeActivity.class);
        intent.putExtra("data", bankNumber).putExtra("data1", bankName).putExtra("data2", phone).putExtra("data3", subbranch)
                .putExtra("type_origin_", type).putExtra("coin_type", coinType);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ncoin_activity_verification_code;
    }

    @Override
    protected void initViews() {
        // Reads the extras written by start. phoneView must already be bound by initData before
        // this runs.
        bankNumber = getIntent().getStringExtra("data");
        bankName = getIntent().getStringExtra("data1");
        phoneNumber = getIntent().getStringExtra("data2");
        subbranch = getIntent().getStringExtra("data3");
        String tempPhoneNumber;
        // Numbers longer than seven characters keep their first three and last four characters:
        // 12345678901 shows as 123*****8901. Shorter ones are shown unmasked.
        if (phoneNumber.length() > 7) {
            tempPhoneNumber = phoneNumber.substring(0, 3) + "*****" + phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
        } else {
            tempPhoneNumber = phoneNumber;
        }
        phoneView.setText(tempPhoneNumber);
        //每次进入请求一次验证码
        requestCode();
    }

    @Override
    protected void initData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("验证手机号");
        }
        phoneView = findViewById(R.id.activity_verification_code_phone);
        codeInput = findViewById(R.id.activity_verification_code);
        sendCodeView = findViewById(R.id.activity_verification_code_time_text);
        confirmView = findViewById(R.id.activity_verification_code_time_comfirm);
        confirmView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
        // Confirm submits the typed code and the send control asks for a new one.
        if (v == confirmView) {
            //确定验证码
            submitCode();
        }
        if (v == sendCodeView) {
            requestCode();
        }
    }

    private void submitCode() {
        String code = codeInput.getText().toString();
        // An empty code only shows a toast, and no request is made.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().show(VerificationCodeActivity.this, R.string.please_input_verify_code);
            return;
        }
        NcoinApi.addBankCard(this, TAG, phoneNumber, bankNumber, code, bankName, subbranch,(result) -> {
            onSubmitResult(result);
        });
    }

    private void onSubmitResult(StateResult result) {
        if (result != null && result.isStateActive()) {
            // The origin value from start, 0 if it is absent, is forwarded so listeners can tell
            // which flow added the card.
            int origin = getIntent().getIntExtra("type_origin_", 0);
            ToastUtils.getInstance().showStateMsg(this, result, R.string.add_bank_success);
            EventMessage eventMessage = new EventMessage();
            eventMessage.setCode(20001);
            eventMessage.setValue(Integer.valueOf(origin));
            eventMessage.setExtra(getIntent().getStringExtra("coin_type"));
            EventBusUtils.post(eventMessage);
            finish();
        } else {
            ToastUtils.getInstance().showStateMsg(this, result, R.string.add_bank_fail);
        }
    }


    private void requestCode() {
        // The callback reports whether the code was sent and leads to either the countdown or a
        // failure toast.
        HttpApi.sendVerifyCode(this.getActivity(),TAG, phoneNumber,  (isSent)->{onCodeSent(isSent);});
    }

    private void onCodeSent(Boolean isSent) {
        if (isSent) {
            this.startCountdown();
        } else {
            ToastUtils.getInstance().show(VerificationCodeActivity.this, R.string.get_verify_code_fail);
        }
    }

    private void startCountdown() {
        // The timer is created lazily and then retargeted at the send control on each successful
        // send.
        if (this.countDownHelper == null) {
            this.countDownHelper = new ButtonCountDownTimer();
        }
        this.countDownHelper.setTarget(sendCodeView).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the countdown so it stops after the screen is gone.
        if (this.countDownHelper != null) {
            this.countDownHelper.reset();
        }
    }
}
