/*
 * Checks login form fields. Each method shows a toast for the first failed rule and returns false,
 * or returns true when every rule passes.
 */
package com.velviria.feelsowarm.user.validation;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.user.R;

public class InputValidator {

  public static boolean validatePhone(Context ctx, boolean chinaPhone, String phone) {
    boolean phoneValid = true;
    if (chinaPhone) {
      if (TextUtils.isEmpty(phone)) {
        phoneValid = false;
      }
    } else {
      // For non-China numbers, "00" counts as missing and gets the same message as an empty field.
      if (TextUtils.isEmpty(phone) || "00".equals(phone)) {
        phoneValid = false;
      }
    }
    if (!phoneValid) {
      ToastUtils.getInstance().show(ctx, R.string.please_input_phone_num);
      return false;
    }
    // A China number must be 11 digits starting with 1, such as 13812345678. Other numbers must be
    // 8 to 17 digits with no '+' or spaces.
    String regex = chinaPhone ? "^1[0-9]{10}$" : "^[0-9]{8,17}$";
    boolean isMatch = phone.matches(regex);
    if (!isMatch) {
      ToastUtils.getInstance().show(ctx, R.string.please_input_format_phone_num);
      return false;
    }
    return true;
  }

  public static boolean validateVerifyCode(Context ctx, String verifyCode) {
    boolean verifyError = TextUtils.isEmpty(verifyCode);
    if (verifyError) {
      ToastUtils.getInstance().show(ctx, R.string.please_input_verify_code);
      return false;
    } else {
      return true;
    }
  }

  public static boolean validatePassword(Context ctx, String password) {
    if (TextUtils.isEmpty(password)) {
      ToastUtils.getInstance().show(ctx, R.string.password_no_empty);
      return false;
    } else if (!password.matches("^[a-zA-Z0-9_\\-@&=]{6,20}$")) {
      ToastUtils.getInstance().show(ctx, R.string.password_limit);
      return false;
    } else {
      return true;
    }
  }

  public static boolean validatePasswordConfirm(Context ctx, String password, String passwordCheck) {
    // An empty confirmation always fails, even when the password is also empty. The match is exact
    // and case-sensitive.
    if (TextUtils.isEmpty(passwordCheck) || !passwordCheck.equals(password)) {
      ToastUtils.getInstance().show(ctx, R.string.password_no_equals);
      return false;
    }
    return true;
  }

}
