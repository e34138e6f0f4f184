/*
 * Prefills a phone EditText with the number saved under "login_phone", but only when
 * BaseApplication.TEST_URL is true.
 */
package com.velviria.feelsowarm.user.utils;

import android.text.TextUtils;
import android.widget.EditText;

import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.SpUtils;

public class LoginPhoneFiller {
    public static void fillSavedPhone(EditText editText) {
        if (BaseApplication.TEST_URL) {
            String phone = SpUtils.getString("login_phone");
            if (TextUtils.isEmpty(phone)) return;
            editText.setText(phone);
            // Puts the cursor after the last digit.
            editText.setSelection(phone.length());
        }
    }
}
