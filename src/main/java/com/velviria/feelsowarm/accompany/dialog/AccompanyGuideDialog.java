/*
 * Shows a guide popup for a companion user, built from an AccompanyGuideModel passed in through
 * the arguments bundle. newInstance stores the model under "data", initArgs reads it back into
 * guideModel, and initViews binds the avatar, name, tip text and two tag rows from it. The go
 * button checks the signed-in user against the model's user, then opens an in-app letter screen
 * and reports the contact. Cancel only logs an event. Every path that leaves the dialog closes it
 * with dismissAllowingStateLoss.
 */
package com.velviria.feelsowarm.accompany.dialog;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.base.bean.guide.AccompanyGuideModel;
import com.velviria.feelsowarm.base.bean.guide.GuideSkillModel;
import com.velviria.feelsowarm.base.core.BaseApplication;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.AccompanyTagsView;
import com.velviria.feelsowarm.base.view.BaseGuideDialog;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.base.view.RoundedImageView.RoundedImageView;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.msgcenter.MsgCenterService;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.ArrayList;
import java.util.List;

public class AccompanyGuideDialog extends BaseGuideDialog implements View.OnClickListener {

    private RoundedImageView avatarView;
    private TextView nameView;
    private TextView goButton;
    private TextView cancelView;
    private TextView tipView;
    private MultiTagsView genderTagView;
    private AccompanyTagsView skillTagView;

    /**
     * Set only from the arguments bundle in initArgs. Every binding and click step reads it, and a
     * null value makes initViews close the dialog at once.
     */
    private AccompanyGuideModel guideModel;

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_dialog_guide;
    }

    @Override
    protected void initViews(View rootView) {
        avatarView = rootView.findViewById(R.id.dialog_guide_user_avatar);
        nameView = rootView.findViewById(R.id.dialog_guide_user_name_tv);
        goButton = rootView.findViewById(R.id.accompany_guide_dialog_go_btn);
        cancelView = rootView.findViewById(R.id.accompany_guide_dialog_cancel_tv);
        tipView = rootView.findViewById(R.id.accompany_guide_dialog_tip_tv);
        genderTagView = rootView.findViewById(R.id.dialog_guide_gender_tag_view);
        skillTagView = rootView.findViewById(R.id.dialog_guide_skill_tag_view);

        // Listeners are attached before the null check, so both buttons are wired even on the path
        // that closes the dialog straight away.
        goButton.setText("打个招呼");
        goButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Without a model there is nothing to bind, so the dialog closes itself. The tag setup
        // below reads guideModel without its own null check, so this return must come before it.
        if (guideModel == null) {
            dismissAllowingStateLoss();
            return;
        }
        ImageLoadUtils.load(avatarView, (Object) guideModel.getAvatar());
        nameView.setText(guideModel.getUserName());
        tipView.setText(guideModel.getWord());
        setupGenderTags();
        setupSkillTags();
    }

    public static AccompanyGuideDialog newInstance(AccompanyGuideModel data) {
        Bundle args = new Bundle();
        // This is the same key initArgs reads. The model goes in as a Serializable and comes back
        // out through a cast.
        args.putSerializable("data", data);
        AccompanyGuideDialog fragment = new AccompanyGuideDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        guideModel = (AccompanyGuideModel) bundle.getSerializable("data");
    }

    private void setupGenderTags() {
        int gender = guideModel.getGender();
        List<MultiTagsView.Tag> tags = new ArrayList<>();
        // Appends a suffix to the age value, so an age of 90 gives "90后".
        String age = String.format("%s后", guideModel.getAge());
        Resources resources = BaseApplication.getApplication().getResources();
        // Only gender 1 gets the blue male tag. Every other value, including 0, falls to the pink
        // female tag, and both tags use type 1.
        if (gender == 1) {
            tags.add(new MultiTagsView.Tag(1, age, Color.parseColor("#77B0F3"), 0, resources.getDrawable(R.drawable.base_user_male)));
        } else {
            tags.add(new MultiTagsView.Tag(1, age, Color.parseColor("#F19F9F"), 0, resources.getDrawable(R.drawable.base_user_female)));
        }
        genderTagView.setItems(tags);
    }

    private void setupSkillTags() {
        String cityName = guideModel.getCity();
        List<GuideSkillModel> skillModel = guideModel.getSkillModel();
        List<MultiTagsView.Tag> tags = new ArrayList<>();
        Resources resources = BaseApplication.getApplication().getResources();
        // The city tag goes first in the row and is added only when the city name is neither null
        // nor empty.
        if (!TextUtils.isEmpty(cityName)) {
            // Converts 2 dp to pixels for the icon offset; at a display density of 3 this gives 6.
            int offsetSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, BaseApplication.getApplication().getResources().getDisplayMetrics());
            MultiTagsView.Tag cityTag = new MultiTagsView.Tag(3, cityName, Color.parseColor("#6BDCC3"), 0, resources.getDrawable(R.drawable.ic_location));
            cityTag.setIconOffset(offsetSize);
            tags.add(cityTag);
        }
        if (skillModel == null) {
            return;
        }
        // Each skill adds one tag per attribute, in the skill's color. A skill whose id is 0
        // instead adds a single tag with its own name and ends the loop, so any skills after it
        // are dropped.
        for (GuideSkillModel model : skillModel) {
            boolean isCheckCard = model.getSkillId() == 0;
            if (isCheckCard) {
                tags.add(new MultiTagsView.Tag(3, model.getSkillName(), model.getColorInt()));
                break;
            }
            if (model.getAttributes() != null) {
                for (int i = 0; i < model.getAttributes().size(); i++) {
                    tags.add(new MultiTagsView.Tag(3, model.getAttributes().get(i).getAttributeName(), model.getColorInt()));
                }
            }

        }
        skillTagView.setItems(tags);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v == goButton) {
            PageLoadTracker.onEvent("V100_Functionpopover_companionteacher_hellobutton_clicks");
            // With no host activity or no model nothing is sent, but the dialog still closes
            // below.
            if (getActivity() != null && guideModel != null) {
                UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
                UserInfo mineUseInfo = userService.getUserInfo(getContext());
                // Greeting yourself is blocked. When the ids match, a toast is shown and the
                // method returns before dismissing, so the dialog stays open.
                if (mineUseInfo != null && TextUtils.equals(guideModel.getUserId(), mineUseInfo.getId())) {
                    ToastUtils.getInstance().show(R.string.no_send_msg_to_self);
                    return;
                }
                MsgCenterService msgCenterService = (MsgCenterService) Router.getInstance().getService(MsgCenterService.class.getSimpleName());
                // Opens the letter screen first, then reports the contact through
                // HttpApi.contactUser, tagged with this class name.
                msgCenterService.goInnerLetterActivity(getActivity(), guideModel.getUserName(), guideModel.getWfId(), guideModel.getAvatar(), true);
                HttpApi.contactUser(getActivity(), "AccompanyGuideDialog", guideModel.getUserId(), true, null);
            }
            dismissAllowingStateLoss();
        } else if (v == cancelView) {
            PageLoadTracker.onEvent("V100_Functionpopover_companionteacher_cancelbutton_clicks");
            dismissAllowingStateLoss();
        }
    }

}
