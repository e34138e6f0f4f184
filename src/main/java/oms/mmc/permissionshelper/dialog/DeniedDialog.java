/*
 * A non-cancelable confirm dialog with a title, content text and two buttons, sized to nearly the
 * screen width, whose taps go to one OnDialogClickListener. The caller sets the texts and the
 * listener after construction and then shows it. Button taps do not dismiss it, so listeners call
 * dismiss.
 */
package oms.mmc.permissionshelper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import oms.mmc.permissionshelper.R;
import oms.mmc.permissionshelper.util.DisplayUtils;

public class DeniedDialog extends Dialog {

    private View rootView;

    /**
     * Null until set; taps before that are tracked but otherwise ignored.
     */
    private OnDialogClickListener clickListener;

    public DeniedDialog(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        rootView = View.inflate(context, R.layout.view_permission_denied_dialog, null);
        setContentView(rootView);
        // Each button first passes its view to AutoDataTracker.trackClick, then forwards to the
        // listener's matching method.
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @AutoDataInstrumented
            @Override
            public void onClick(View v) {
                AutoDataTracker.trackClick(v);
                if (clickListener != null) {
                    clickListener.onClickOk();
                }
            }
        });
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @AutoDataInstrumented
            @Override
            public void onClick(View v) {
                AutoDataTracker.trackClick(v);
                if (clickListener != null) {
                    clickListener.onClickCancel();
                }
            }
        });
        // Window width is the screen width less the dipToPx value for 15, cut to an int; this
        // overrides the layout's own width.
        float width = DisplayUtils.getScreenWidth(getContext());
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = (int) (width - DisplayUtils.dipToPx(getContext(), 15.0F));
        getWindow().setAttributes(attributes);
        // Back presses and outside taps do not close it, so the user leaves through one of the two
        // buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置标题
     */
    public void setTitle(String text) {
        ((TextView) rootView.findViewById(R.id.title)).setText(text);
    }

    /**
     * 设置内容
     */
    public void setContent(CharSequence content) {
        ((TextView) rootView.findViewById(R.id.content)).setText(content);
    }

    /**
     * 设置内容
     */
    public void setContentText(String content) {
        ((TextView) rootView.findViewById(R.id.content)).setText(content);
    }

    /**
     * 设置"确定"按钮文本
     */
    public void setOkText(String text) {
        ((Button) rootView.findViewById(R.id.btn_ok)).setText(text);
    }

    /**
     * 设置"取消"按钮文本
     */
    public void setCancelText(String text) {
        ((Button) rootView.findViewById(R.id.btn_cancel)).setText(text);
    }

    /**
     * 设置按钮点击回调
     */
    public void setOnDialogClickListener(OnDialogClickListener clickListener) {
        // Replaces any earlier listener; passing null leaves both buttons doing nothing beyond
        // tracking.
        this.clickListener = clickListener;
    }

    /**
     * "确定"和"取消"操作回调接口
     */
    public interface OnDialogClickListener {

        /**
         * 点击确定后回调
         */
        void onClickOk();

        /**
         * 点击取消后回调
         */
        void onClickCancel();
    }
}
