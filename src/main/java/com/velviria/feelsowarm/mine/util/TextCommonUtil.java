/*
 * Validates phone-number and password input with regular expressions, and turns a range of a
 * TextView's text into a coloured, underlined link that opens a web page through the routed
 * MineService.
 */
package com.velviria.feelsowarm.mine.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.regex.Pattern;

public class TextCommonUtil {
    /**
     * 检验手机号是否正确
     */
    public static boolean isPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        // Exactly 11 digits starting with 1: "12345678901" passes, while a 10-digit string or one
        // with a leading + fails.
        String regex = "^1[0-9]{10}$";
        return Pattern.matches(regex, phoneNum);
    }

    /**
     * 检验是否是6-20位数字字母组合的密码
     */
    public static boolean isPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // The lookahead rejects all-digit strings, so "123456" fails while "abc123" and a
        // letters-only "abcdef" pass; length must be 6 to 20.
        String regex = "^(?![0-9]*$)[a-zA-Z0-9]{6,20}$";
        return Pattern.matches(regex, password);
    }

    /**
     * 给字符串添加颜色和可点击的协议链接
     *
     * @param activity 打开协议页面的 Activity
     * @param content  文本内容
     * @param textView 显示文本的控件
     * @param start    起始位置
     * @param end      结束位置
     */
    public static void addTextColor(Activity activity, String content, TextView textView, int start,
                                    int end) {
        SpannableString spannableString = new SpannableString(content);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor("#FE4278"));
                paint.setUnderlineText(true);
            }

            @Override
            @AutoDataInstrumented
            public void onClick(View view) {
                // The click is reported to AutoDataTracker first; the lookup then needs
                // MineService registered with the Router under its simple class name.
                AutoDataTracker.trackViewClick(view);
                ((MineService) Router.getInstance().getService(MineService.class.getSimpleName())).goWebViewActivity(activity,"", "https://h5.example/serviceProtocol");
            }

        };
        // start is inclusive and end exclusive, and both must lie within content or setSpan
        // throws; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the background drawn behind a pressed link.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView never passes touches to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
