/*
 * Shows the end-of-session screen with the signed-in user's avatar and name. initData fills both
 * inside a try block, prints any exception and always clears the current conversation in
 * AccompanyLiveData. Both the OK button and the back key finish the host activity.
 */
package com.velviria.feelsowarm.accompany.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.accompany.R;
import com.velviria.feelsowarm.accompany.util.AccompanyLiveData;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingWithAnimFragment;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class AccompanyLiveOverFragment extends BaseWarmFeelingWithAnimFragment{


    private ImageView avatarImage;

    private TextView nameText;

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accompany_fragment_live_over;
    }

    @Override
    protected void initViews(View view) {
        // The root view is clickable too, but onClick acts only on the OK id, so root taps are
        // tracked and otherwise ignored.
        view.setOnClickListener(this);
        avatarImage = view.findViewById(R.id.accompany_live_over_img);
        nameText = view.findViewById(R.id.accompany_live_over_name);
        view.findViewById(R.id.accompany_live_over_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            UserService service = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
            UserInfo userInfo = service.getUserInfo(getContext());
            // Loads the avatar with rounded corners of radius 4; a missing user info throws here
            // and falls through to the catch.
            ImageLoadUtils.loadRounded(avatarImage,userInfo.getAvatar(),4);
            nameText.setText(userInfo.getUser_name());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the conversation is cleared even when loading the user info fails.
            AccompanyLiveData.Companion.getInstance().clearConversation();
        }
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v.getId() == R.id.accompany_live_over_ok) {
            handleBackPress();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Finishes the whole activity rather than only this fragment; the OK button reaches the
        // same path.
        getActivity().finish();
        return true;
    }
}
