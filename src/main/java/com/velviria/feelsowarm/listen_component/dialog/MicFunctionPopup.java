/*
 * Pops up a narrow menu of actions for one mic seat and reports the chosen action to an
 * IOnItemClickListener as an integer code, together with the seat's UpingMicListBean. The
 * constructor inflates the layout, sizes the window and wires every option to onClick.
 * showOnMicMenu and hideUpMicOption then trim which options are visible. micClosed picks the
 * close-mic label and which code that option sends. A click that reaches the listener dismisses
 * the popup afterwards.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.UpingMicModel;
import com.velviria.feelsowarm.base.callback.IOnItemClickListener;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class MicFunctionPopup extends PopupWindow implements View.OnClickListener {
    private TextView upMicView;
    private TextView infoView;
    private TextView closeMicView;
    private TextView lockMicView;
    private TextView downMicView;
    private TextView rewardView;
    private IOnItemClickListener listener;
    private UpingMicModel.UpingMicListBean micInfo;
    /**
     * True when the seat's mic is off; it relabels the close option as 开麦 at build time and flips
     * on each tap of that option.
     */
    private boolean micClosed;

    public MicFunctionPopup(Context context, UpingMicModel.UpingMicListBean micInfo, boolean micClosed) {
        this.micInfo = micInfo;
        this.micClosed = micClosed;

        View contentView = LayoutInflater.from(context).inflate(R.layout.listen_live_function_dialog, null);
        setContentView(contentView);
        // Fixed width of 50dp converted to pixels, with the height following the content.
        setWidth(com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(50.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        initViews(contentView);
    }

    private void initViews(View contentView) {
        infoView = contentView.findViewById(R.id.listen_function_info);
        infoView.setOnClickListener(this);

        closeMicView = contentView.findViewById(R.id.listen_function_close_mai);
        closeMicView.setOnClickListener(this);
        rewardView = contentView.findViewById(R.id.listen_function_reward);
        rewardView.setOnClickListener(this);

        // The label is chosen once here; later flips of micClosed do not update the text.
        if (micClosed) {
            closeMicView.setText("开麦");
        }

        downMicView = contentView.findViewById(R.id.listen_function_down_mai);
        downMicView.setOnClickListener(this);

        upMicView = contentView.findViewById(R.id.listen_function_up_mai);
        lockMicView = contentView.findViewById(R.id.listen_function_lock_mai);
        upMicView.setOnClickListener(this);
        lockMicView.setOnClickListener(this);
    }

    /**
     * Switches to a menu with only the up-mic and lock options, hiding the four seat actions.
     */
    public void showOnMicMenu() {
        infoView.setVisibility(View.GONE);
        closeMicView.setVisibility(View.GONE);
        rewardView.setVisibility(View.GONE);
        downMicView.setVisibility(View.GONE);
        upMicView.setVisibility(View.VISIBLE);
        lockMicView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes just the up-mic option; the other options keep whatever visibility they already
     * have.
     */
    public void hideUpMicOption() {
        upMicView.setVisibility(View.GONE);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        // With no listener the click is ignored and the popup stays open, since the dismiss below
        // is never reached.
        if (listener == null) {
            return;
        }
        // 按点击的选项决定回调给监听器的类型码
        int code = 21;
        if (v == closeMicView) {
            // The option toggles: built with micClosed false, a tap sends 22 and sets it true; a
            // second tap on the same popup would send 24 and reset it. The popup dismisses after
            // each click, so a new popup needs the current state passed in.
            if (micClosed) {
                micClosed = false;
                code = 24;
            } else {
                micClosed = true;
                code = 22;
            }
        } else if (v == downMicView) {
            code = 23;
        } else if (v == rewardView) {
            code = 25;
        } else if (v == upMicView) {
            code = 26;
        } else if (v == lockMicView) {
            code = 27;
        }
        listener.onItemClick(v, code, this, micInfo);
        // The listener runs before dismiss, so it sees the popup still showing.
        dismiss();
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.listener = listener;
    }
}
