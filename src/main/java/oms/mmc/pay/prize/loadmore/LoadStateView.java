package oms.mmc.pay.prize.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.velviria.sdk_pay.R;

/**
 * The message shown in place of the coupon list: nothing loaded (tap to load again) or no coupons.
 */
public class LoadStateView extends TextView {

    /** 加载失败/没有数据，点击重新加载 */
    public static final int TYPE_LOAD_FAILED = Integer.MAX_VALUE;
    /** 没有可用的优惠券 */
    public static final int TYPE_EMPTY = Integer.MAX_VALUE - 1;

    public LoadStateView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public LoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setType(int type) {
        setText(type == TYPE_EMPTY ? R.string.com_velviria_pay_prize_empty : R.string.com_velviria_pay_prize_load_failed);
    }
}
