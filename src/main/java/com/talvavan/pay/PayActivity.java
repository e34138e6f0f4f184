package com.talvavan.pay;

import android.os.Bundle;

import oms.mmc.app.fragment.BaseFragmentActivity;

/**
 * The pay screen: hosts a PayFragment with the PayParams the caller put in the intent (see
 * PayParams.startPay); the fragment sets the result.
 */
public class PayActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);
        if (savedInstanceState == null) {
            PayFragment fragment = new PayFragment();
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(R.id.pay_fragment_container, fragment);
        }
    }
}
