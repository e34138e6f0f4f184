/*
 * Shows a guide dialog inviting the user into a friends lobby, built on BaseGuideDialog and fed a
 * FriendGuideModel through its arguments bundle. newInstance stores the model under the "data" key
 * and initArgs reads it back. initViews binds avatar, name and a gender/age tag from it, and
 * dismisses at once if it is missing. The go button opens the lobby through FriendsService and
 * marks the dialog accepted; cancel just dismisses. On detach, the accepted flag decides whether
 * the base close event is sent.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.guide.FriendGuideModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.view.BaseGuideDialog;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.ArrayList;
import java.util.List;

public class FriendGuideDialog extends BaseGuideDialog implements View.OnClickListener {

    private TextView tipView;
    private RoundedImageView avatarView;
    private TextView userNameView;
    private TextView goButton;
    private TextView cancelButton;
    private MultiTagsView tagsView;

    private FriendGuideModel guideModel;
    /**
     * Stays false unless the go button was pressed, so cancel or any other way the dialog goes
     * away leads onDetach to send the close event.
     */
    private boolean accepted;

    /**
     * The model travels as a Serializable in the arguments bundle under "data", the same key
     * initArgs reads, so the two must stay in step.
     */
    public static FriendGuideDialog newInstance(FriendGuideModel guideModel) {
        Bundle args = new Bundle();
        args.putSerializable("data", guideModel);
        FriendGuideDialog fragment = new FriendGuideDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle arguments) {
        guideModel = (FriendGuideModel) arguments.getSerializable("data");
    }

    @Override
    protected void initViews(View view) {
        avatarView = view.findViewById(R.id.dialog_guide_user_avatar);
        userNameView = view.findViewById(R.id.dialog_guide_user_name_tv);
        goButton = view.findViewById(R.id.dialog_guide_friend_go_btn);
        cancelButton = view.findViewById(R.id.dialog_guide_friend_cancel_tv);
        tipView = view.findViewById(R.id.dialog_guide_friend_tip_tv);
        tagsView = view.findViewById(R.id.dialog_guide_gender_tag_view);

        goButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Tip text and button label are set before the null check, so they are in place even on
        // the path that dismisses straight away.
        tipView.setText("Ta正在聊天交友\n邀请你一起来交友厅互动哦~");
        goButton.setText("立即前往");

        // Without a model there is nothing to bind; dismissAllowingStateLoss avoids the exception
        // a plain dismiss raises after state has been saved.
        if (guideModel == null) {
            dismissAllowingStateLoss();
            return;
        }
        ImageLoadUtils.load(avatarView, (Object) guideModel.getAvatar());
        userNameView.setText(guideModel.getUserName());
        initGenderTag();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_listen_guide;
    }

    private void initGenderTag() {
        int gender = guideModel.getGender();
        List<MultiTagsView.Tag> tags = new ArrayList<>();
        // The age goes through %s with a trailing 后, so an age value of 95 becomes "95后".
        String age = String.format("%s后", guideModel.getAge());
        Resources res = BaseApplication.getApplication().getResources();
        // Only gender 1 gets the blue male tag; every other value, 0 included, falls to the pink
        // female tag.
        if (gender == 1) {
            //male
            tags.add(new MultiTagsView.Tag(1, age, Color.parseColor("#77B0F3"), 0, res.getDrawable(R.drawable.base_user_male)));
        } else {
            //female
            tags.add(new MultiTagsView.Tag(1, age, Color.parseColor("#F19F9F"), 0, res.getDrawable(R.drawable.base_user_female)));
        }
        tagsView.setItems(tags);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == goButton) {
            PageLoadTracker.onEvent("V100_Functionpopover_multiplayerhall_accessbutton_clicks");
            // A null model skips navigation, but the dialog still counts as accepted and closes.
            if (guideModel != null) {
                ServiceRouter.getService(FriendsService.class)
                        .openFriendsRoomActivity(guideModel.getLobbyId());
            }
            accepted = true;
            dismissAllowingStateLoss();
        } else if (v == cancelButton) {
            PageLoadTracker.onEvent("V100_Functionpopover_multiplayerhall_cancelbutton_clicks");
            accepted = false;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // accepted is set before dismissAllowingStateLoss in onClick, so by detach a go press has
        // suppressed the close event while anything else sends it.
        if (!accepted) {
            sendCloseEvent();
        }
    }
}
