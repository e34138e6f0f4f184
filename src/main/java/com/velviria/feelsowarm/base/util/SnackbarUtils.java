/*
 * Builds short Snackbars styled by a numeric type: make creates the bar, and applyStyle recolours
 * its view through setBackgroundColor or setColors. The colour fields are public and static, so
 * changing one affects every Snackbar styled afterwards.
 */
package com.velviria.feelsowarm.base.util;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.velviria.plat.base.R;

public class SnackbarUtils {
    public static int highlightTextColor = 0xFFFE4949;
    public static int successColor = 0xFFA1C45A;
    public static int infoColor = 0xFF54B0FF;
    public static int errorColor = 0xFFFF8438;

    // 创建Snackbar
    public static Snackbar make(View view, String message, int type) {

        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);


        // 根据类型应用不同样式
        applyStyle(snackbar, type);
        return snackbar;
    }

    // 应用样式：1 信息，2 成功，3 错误，4 黄字
    private static void applyStyle(Snackbar snackbar, int type) {
        switch (type) {
            case 1:
                setBackgroundColor(snackbar, infoColor);
                break;
            case 2:
                setBackgroundColor(snackbar, successColor);
                break;
            case 3:
                setBackgroundColor(snackbar, errorColor);
                break;
            case 4:
                // Type 4 sets yellow text over highlightTextColor as the background, since
                // setColors takes the text colour first.
                setColors(snackbar, Color.YELLOW, highlightTextColor);
                break;
            // Any other type keeps the default Snackbar look.
            default:
                break;
        }
    }

    // 设置背景色
    public static void setBackgroundColor(Snackbar snackbar, int color) {
        View sbView = snackbar.getView();
        if (sbView != null) {
            sbView.setBackgroundColor(color);
        }
    }

    // 设置文字色和背景色
    public static void setColors(Snackbar snackbar, int messageTextColor, int bgColor) {
        View sbView = snackbar.getView();
        if (sbView != null) {
            sbView.setBackgroundColor(bgColor);
            // The message text is found by the support library's snackbar_text id inside the bar's
            // view.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(messageTextColor);
        }
    }
}
