/*
 * Shows an account string in an inflated tag. setAccount hides the whole view when the account is
 * empty, equals "0", or is longer than maxLength characters, and otherwise shows it.
 */
package com.velviria.feelsowarm.base.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velviria.plat.base.R;

public class PrettyAccountTagView extends ConstraintLayout {

    private TextView accountText;
    private final int maxLength = 6;

    public PrettyAccountTagView(Context context) {
        this(context, null);
    }

    public PrettyAccountTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrettyAccountTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.base_pretty_account_view, this, true);
        accountText = findViewById(R.id.pretty_account_tv);
    }

    public void setAccount(String account) {
        // Example: "123456" is shown, while "1234567" and "0" hide the view.
        if (TextUtils.isEmpty(account) || TextUtils.equals(account, "0") || account.length() > maxLength) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            accountText.setText(account);
        }
    }

}
