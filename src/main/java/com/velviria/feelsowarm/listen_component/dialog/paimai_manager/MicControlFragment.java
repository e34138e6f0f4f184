/*
 * Mic-control tab with two buttons. The leave button's text depends on whether the user is the
 * current host, and it is hidden for a host in a live room. The mic button's text and icon follow
 * the open or closed state read from arguments. Both clicks go to the parent
 * CompositeManagePaiMaiDialog's itemClickListener, with code 2064 for leave and 2065 for the mic
 * toggle, and then the dialog is dismissed. Arguments are read once in onCreate, and the parent
 * dialog is found in onFindViews.
 */
package com.velviria.feelsowarm.listen_component.dialog.paimai_manager;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.ui.fragment.BaseVpLazyFragment;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.listen_component.bean.FriendsRoleEnum;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

/**
 * 麦控制
 */
public class MicControlFragment extends BaseVpLazyFragment implements View.OnClickListener {

    private FriendsRoleEnum role;
    private boolean isUpMic;
    /**
     * 当前开麦状态
     */
    private boolean isMicOpen;
    private TextView tvLeave;
    private TextView tvMicControl;
    private ImageView ivMicControl;
    private AbsManagePaiMaiDialog parentDialog;
    /**
     * 是否是直播房间，直播房间不需要下麦操作
     */
    private boolean isLiveRoom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, role stays null and every flag false, so the non-host leave text and
        // the open-mic prompt are shown.
        Bundle arguments = getArguments();
        if (arguments != null){
            readArguments(arguments);
        }
    }
    protected void readArguments(Bundle arguments) {
        this.role = (FriendsRoleEnum) arguments.getSerializable("role");
        this.isUpMic = arguments.getBoolean("isUpMic");//true上麦
        this.isMicOpen = arguments.getBoolean("isOpenMic");//true已经开麦
        this.isLiveRoom = arguments.getBoolean("isLiveRoom");//true直播间
    }



    @NonNull
    @Override
    public View onInflaterRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.friends_composite_dialog_manager_mic_control, container, false);
    }

    @Override
    public void onFindViews(View contentView) {
        this.tvLeave = contentView.findViewById(R.id.tv_leave);
        this.tvMicControl = contentView.findViewById(R.id.tv_mic_control);
        this.ivMicControl = contentView.findViewById(R.id.iv_mic_control);
        this.tvLeave.setOnClickListener(this);
        this.ivMicControl.setOnClickListener(this);


        // If the parent is not such a dialog, parentDialog stays null and a click ends in the
        // catch block without dismissing.
        if (getParentFragment() instanceof AbsManagePaiMaiDialog) {
            this.parentDialog = (AbsManagePaiMaiDialog) getParentFragment();
        }

        //主持人离席，普通用户下麦离席
        if (this.role == FriendsRoleEnum.CURRENT_COMPERE) {
            if (isLiveRoom) {
                //直播间去掉下麦操作
                tvLeave.setVisibility(View.GONE);
            } else {
                tvLeave.setVisibility(View.VISIBLE);
            }
            //如果是当前用户是主持人
            setLeaveButton("离开主持位", R.drawable.btn_leavingsite_host);
        } else {
            setLeaveButton("下麦离席", R.drawable.btn_leavingsite_user2);
        }

        //mic on/off
        //当前开麦状态
        //更新UI

        dispatchVisibilityToChildren(isMicOpen);
    }


    /**
     * 根据开麦状态更新按钮
     *
     * @param micStatus true 开麦状态 false 关麦状态
     */
    private void dispatchVisibilityToChildren(boolean micStatus) {
        // The label names the action, not the state: with the mic open it offers to close it.
        isMicOpen = micStatus;
        if (micStatus) {
            //开麦状态
            setMicButton("点击闭麦", R.drawable.ic_mic_closed_in_composite_dialog);
        } else {
            setMicButton("点击开麦", R.drawable.ic_mic_open_in_composite_dialog);
        }
    }


    private void setLeaveButton(String title, int iconRes) {
        tvLeave.setText(title);
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        try {
            // Both codes are sent with a null model and no extra parameters; the cast needs the
            // parent to be a CompositeManagePaiMaiDialog, or the exception is caught and printed.
            if (v == this.tvLeave) {
                ((CompositeManagePaiMaiDialog) this.parentDialog).itemClickListener.onClick(null, 2064, new Object[0]);
            } else if (v == this.ivMicControl) {
                ((CompositeManagePaiMaiDialog) this.parentDialog).itemClickListener.onClick(null, 2065, new Object[0]);
            }
            // Dismisses after either button without changing isMicOpen, so this fragment never
            // updates its own mic label on click.
            this.parentDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setMicButton(String title, int iconRes) {
        tvMicControl.setText(title);
        ivMicControl.setImageResource(iconRes);
    }

    @Override
    public void onBindContent() {

    }

}
