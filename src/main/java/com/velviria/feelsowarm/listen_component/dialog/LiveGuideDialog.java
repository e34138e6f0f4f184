/*
 * Shows a guide dialog inviting the user into a personal live room, driven by a LiveGuideModel
 * passed through the arguments bundle. newInstance packs the model under "data" and initArgs
 * unpacks it. initViews fills the theme line, avatar, name and a gender/age tag, and closes at
 * once when the model is absent. The chat button launches the live room through LiveNavigator and
 * flags the dialog as accepted; cancel only dismisses. onDetach sends the base close event unless
 * that flag was set.
 */
package com.velviria.feelsowarm.listen_component.dialog;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.bean.guide.LiveGuideModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.view.BaseGuideDialog;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView;
import com.velviria.feelsowarm.listen_component.R;
import com.velviria.feelsowarm.service.helper.LiveNavigator;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.ArrayList;
import java.util.List;

public class LiveGuideDialog extends BaseGuideDialog implements View.OnClickListener {

    private TextView tipView;
    private RoundedImageView avatarView;
    private TextView userNameView;
    private TextView goButton;
    private TextView cancelButton;
    private MultiTagsView tagsView;

    private LiveGuideModel guideModel;
    /**
     * Left false by cancel and any other dismissal, which makes onDetach send the close event;
     * only the chat button sets it.
     */
    private boolean accepted;

    /**
     * Stores the model as a Serializable under "data", the key initArgs reads back.
     */
    public static LiveGuideDialog newInstance(LiveGuideModel guideModel) {
        Bundle args = new Bundle();
        args.putSerializable("data", guideModel);
        LiveGuideDialog fragment = new LiveGuideDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle arguments) {
        guideModel = (LiveGuideModel) arguments.getSerializable("data");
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
        // The button label is set ahead of the null check, while the tip text depends on the model
        // and so is set only after it.
        goButton.setText("聊一聊");

        if (guideModel == null) {
            dismissAllowingStateLoss();
            return;
        }
        String theme = guideModel.getTheme();
        // TextUtils.isEmpty covers both a null and an empty theme, which fall back to the fixed
        // first line; otherwise the theme takes that line and the fixed second line follows after
        // a newline.
        if (TextUtils.isEmpty(theme)) {
            tipView.setText("有酒有歌的电台\n邀你一起来聊聊心事");
        } else {
            tipView.setText(theme + "\n邀你一起来聊聊心事");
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
        // An age of 90 formats to "90后"; the value is inserted through %s, so it prints via its
        // string form.
        String age = String.format("%s后", guideModel.getAge());
        Resources res = BaseApplication.getApplication().getResources();
        // Gender 1 alone selects the blue male tag and icon; all other values, including 0, get
        // the pink female ones.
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
            PageLoadTracker.onEvent("V100_Functionpopover_personallive_chatbutton_clicks");
            // Launching needs an attached activity and a model; if either is missing nothing
            // opens, yet the dialog is still marked accepted and closed.
            if (getActivity() != null && guideModel != null) {
                LiveNavigator.launchLive(getActivity(), guideModel.getLiveId(), true);
            }
            accepted = true;
            dismissAllowingStateLoss();
        } else if (v == cancelButton) {
            PageLoadTracker.onEvent("V100_Functionpopover_personallive_cancelbutton_clicks");
            accepted = false;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Because onClick sets accepted before dismissing, a chat press suppresses the close event
        // while cancel or any other detach sends it.
        if (!accepted) {
            sendCloseEvent();
        }
    }
}
