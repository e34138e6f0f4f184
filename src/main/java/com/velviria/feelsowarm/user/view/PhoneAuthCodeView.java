/*
 * Collects a six-entry verification code through one EditText and shows each entry in its own box.
 * Every non-empty text change is moved into the codes list and the field is emptied again, while
 * the delete key removes the last entry. After any change refreshCodes redraws the six boxes and
 * moves the highlighted underline to the next empty slot. It then tells the listener either that
 * input is still in progress or, at exactly six entries, passes the joined code.
 */
package com.velviria.feelsowarm.user.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.feelsowarm.user.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneAuthCodeView extends RelativeLayout {

    private Context context;
    /*
     * 存储的验证码
     * */
    private List<String> codes = new ArrayList<>();
    private InputMethodManager inputMethodManager;
    /*
     * 回调监听
     * */
    private OnInputListener listener;

    private TextView codeText1;
    private TextView codeText2;
    private TextView codeText3;
    private TextView codeText4;
    private TextView codeText5;
    private TextView codeText6;
    private EditText codeEdit;
    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;
    private View divider6;

    public PhoneAuthCodeView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public PhoneAuthCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.user_phone_code, this);
        bindViews(view);
        setupListeners();
    }

    private void bindViews(View view) {
        codeText1 = view.findViewById(R.id.tv_code1);
        codeText2 = view.findViewById(R.id.tv_code2);
        codeText3 = view.findViewById(R.id.tv_code3);
        codeText4 = view.findViewById(R.id.tv_code4);
        codeText5 = view.findViewById(R.id.tv_code5);
        codeText6 = view.findViewById(R.id.tv_code6);
        codeEdit = view.findViewById(R.id.et_code);
        divider1 = view.findViewById(R.id.v1);
        divider2 = view.findViewById(R.id.v2);
        divider3 = view.findViewById(R.id.v3);
        divider4 = view.findViewById(R.id.v4);
        divider5 = view.findViewById(R.id.v5);
        divider6 = view.findViewById(R.id.v6);
    }

    private void setupListeners() {
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Calling setText("") below fires this watcher again with empty text; the length
                // check stops that inner call from adding an entry or looping.
                if (s != null && s.length() > 0) {
                    codeEdit.setText("");
                    // Each change becomes one list entry regardless of its length; once six
                    // entries exist, further input is discarded while the field is still cleared.
                    if (codes.size() < 6) {
                        codes.add(s.toString());
                        refreshCodes();
                    }
                }
            }
        });
        codeEdit.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down half of a delete press is handled, so one press removes one entry;
            // returning false when the list is empty lets the EditText process the key itself.
            if (keyCode == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (codes.size() > 0) {
                    codes.remove((codes.size() - 1));
                    refreshCodes();
                    return true;
                }
            }
            return false;
        });
    }

    private void refreshCodes() {
        String code1 = "";
        String code2 = "";
        String code3 = "";
        String code4 = "";
        String code5 = "";
        String code6 = "";
        // Boxes past the current count stay blank, e.g. with two entries boxes three to six are
        // set to empty strings, which also clears a box after a delete.
        if (codes.size() >= 1) {
            code1 = codes.get(0);
        }
        if (codes.size() >= 2) {
            code2 = codes.get(1);
        }
        if (codes.size() >= 3) {
            code3 = codes.get(2);
        }
        if (codes.size() >= 4) {
            code4 = codes.get(3);
        }
        if (codes.size() >= 5) {
            code5 = codes.get(4);
        }
        if (codes.size() >= 6) {
            code6 = codes.get(5);
        }
        codeText1.setText(code1);
        codeText2.setText(code2);
        codeText3.setText(code3);
        codeText4.setText(code4);
        codeText5.setText(code5);
        codeText6.setText(code6);
        updateDividers();
        notifyListener();
    }

    /**
     * Highlights the divider under the next slot to fill, whose index equals the entry count,
     * capped at the sixth. The later checks use >= and run in order, so each overrides the one
     * before: with four entries the >=3 block highlights divider4, then the >=4 block resets it
     * and highlights divider5.
     */
    private void updateDividers() {
        // 获取下划线颜色
        String nomalColor = "#999999";
        String hightColor = "#444444";
        int nomal = Color.parseColor(nomalColor);
        int hight = Color.parseColor(hightColor);
        int size = codes.size();
        // Each case resets only the dividers next to the new highlight, so this relies on the
        // count changing by one step at a time, as typing and delete do.
        if (size == 0) {
            divider1.setBackgroundColor(hight);
            divider2.setBackgroundColor(nomal);
        }
        if (size == 1) {
            divider1.setBackgroundColor(nomal);
            divider2.setBackgroundColor(hight);
            divider3.setBackgroundColor(nomal);
        }
        if (codes.size() == 2) {
            divider2.setBackgroundColor(nomal);
            divider3.setBackgroundColor(hight);
            divider4.setBackgroundColor(nomal);
        }
        if (codes.size() >= 3) {
            divider3.setBackgroundColor(nomal);
            divider4.setBackgroundColor(hight);
            divider5.setBackgroundColor(nomal);
        }
        if (codes.size() >= 4) {
            divider4.setBackgroundColor(nomal);
            divider5.setBackgroundColor(hight);
            divider6.setBackgroundColor(nomal);
        }
        if (codes.size() >= 5) {
            divider5.setBackgroundColor(nomal);
            divider6.setBackgroundColor(hight);
        }
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        // Exactly six entries is the completion point; any other count, including a delete back
        // from six, reports ongoing input.
        if (codes.size() == 6) {
            // 当输入6位验证码时，回调成功方法
            listener.onSucess(getPhoneCode());
        } else {
            listener.onInput();
        }
    }

    public void setOnInputListener(OnInputListener listener) {
        this.listener = listener;
    }

    public interface OnInputListener {
        void onInput();

        void onSucess(String data);
    }

    // 获得输入到的验证码
    public String getPhoneCode() {
        // Joins entries in entry order, e.g. entries 1, 2, 3 give "123"; with no entries it
        // returns an empty string.
        StringBuilder sb = new StringBuilder();
        for (String str : codes) {
            sb.append(str);
        }
        return sb.toString();
    }
}
