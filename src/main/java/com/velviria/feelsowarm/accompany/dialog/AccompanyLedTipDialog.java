/*
 * Asks the user to confirm an invitation to a teacher for a 15-minute session at a given coin
 * price. newInstance stores the avatar URL, the price and the teacher user id under three bundle
 * keys, and initArgs reads them back into fields. initViews then shows the price label and loads
 * the avatar. Confirm posts an order request and closes without waiting for the reply; the reply
 * handler then opens the order's web page. Cancel just closes.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.BaseDialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.callback.AccompanyHttpCallback;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.util.UrlUtils;
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView;
import com.velviria.feelsowarm.listen_component.bean.AccompanyOrderModel;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.base.http.HttpClient;
import oms.mmc.util.DensityUtils;

import java.util.Map;

public class AccompanyLedTipDialog extends BaseDialogFragment implements View.OnClickListener {
    private RoundedImageView avatarView;
    private TextView confirmButton;
    private TextView cancelView;
    private TextView tipView;
    private TextView priceView;
    private String coinPrice;
    private String avatarUrl;
    private String teacherUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_dialog_led_tip_layout;
    }

    @Override
    protected void setBackgroundAttrs() {
        // Gives the window a fixed width of 260 dp and a content height. Color 0 makes the
        // background fully transparent, so only the layout's own shape shows. Nothing is changed
        // if the dialog has no window.
        Window window = getDialog().getWindow();
        if (window == null) return;
        window.setWindowAnimations(com.velviria.plat.base.R.style.GuideDialogAnimation);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DensityUtils.dip2px(ApplicationHolder.getContext(), 260.0F);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(attributes);
    }

    /**
     * Arguments go in as strings under "data", "data1" and "data2", in the order avatar URL, coin
     * price, teacher user id. initArgs must read the same keys.
     */
    public static AccompanyLedTipDialog newInstance(String url, String coinPrice, String userId) {
        Bundle args = new Bundle();
        args.putString("data", url);
        args.putString("data1", coinPrice);
        args.putString("data2", userId);
        AccompanyLedTipDialog fragment = new AccompanyLedTipDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        avatarView = view.findViewById(R.id.dialog_guide_user_avatar);
        confirmButton = view.findViewById(R.id.accompany_guide_dialog_go_btn);
        cancelView = view.findViewById(R.id.accompany_guide_dialog_cancel_tv);
        tipView = view.findViewById(R.id.accompany_guide_dialog_tip_tv);
        priceView = view.findViewById(R.id.accompany_guide_dialog_price);
        confirmButton.setText("确认邀约");
        confirmButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Reads fields that initArgs sets, so initArgs must run first. The 15 minutes in this
        // label matches the duration sent by fillOrderParams, so change both together.
        priceView.setText("15分钟(" + coinPrice + "N币)");
        ImageLoadUtils.load(avatarView, (Object) avatarUrl);
    }

    @Override
    protected void initArgs(Bundle bundle) {
        avatarUrl = bundle.getString("data");
        coinPrice = bundle.getString("data1");
        teacherUserId = bundle.getString("data2");
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            // The request is tagged with this class's simple name, and its parameters are filled
            // by fillOrderParams.
            HttpClient.getInstance().post(getClass().getSimpleName(), "/company/teacher/v3/order",
                    params -> fillOrderParams(params), new AccompanyHttpCallback<AccompanyOrderModel>() {
                        @Override
                        public void handleData(AccompanyOrderModel data) {
                            // Runs after the dialog has already been dismissed, so the web page is
                            // opened from the application's current activity rather than from this
                            // fragment. The order URL is built from the returned conversation id.
                            ToastUtils.getInstance().show(R.string.accompany_invite_success);
                            ServiceRouter.getService(MineService.class)
                                    .goWebViewActivity(BaseApplication.getApplication().getCurrentActivity(),"",UrlUtils.getBuyOrderUrl(data.getConversation().getId()));
                        }
                    });
            // Closes right away, before the response arrives.
            dismiss();
        } else if (v == cancelView) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * The teacher id comes from the arguments. The channel and the duration are fixed strings.
     */
    private void fillOrderParams(Map params) {
        params.put("teacher_user_id", teacherUserId);
        params.put("channel", "app");
        params.put("duration", "15");
    }

}
