/*
 * A small dropdown popup with actions for the private-message list: send, delete all, and a
 * new-user message entry. Choices are reported through the popup's callback as the strings "send"
 * and "new_user". Delete opens a DeleteAllDialog that shares the same callback, so confirming
 * there delivers "delete" to it. The new-user entry is available only when the user service
 * reports the current user as talent or accompany; otherwise the layout is reworked to centre the
 * other two actions.
 */
package com.velviria.feelsowarm.message.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.TypedValue;
import android.view.View;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.BasePopupWindow;
import com.velviria.feelsowarm.base.util.PageLoadTracker;
import com.velviria.feelsowarm.message.R;
import com.velviria.feelsowarm.service.user.UserService;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class PrivateLetterDialog extends BasePopupWindow {

    /**
     * The width is 115dp converted to pixels for this display, the height wraps the content, and
     * the window background is transparent.
     */
    public PrivateLetterDialog(Context context) {
        super(context);

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, context.getResources().getDisplayMetrics());
        setSize(width, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initContent(View view) {
        ConstraintLayout rootView = view.findViewById(R.id.root_view);

        view.findViewById(R.id.message_dialog_private_letter_send).setOnClickListener(this);
        view.findViewById(R.id.message_dialog_private_letter_delete).setOnClickListener(this);
        View newUserV = view.findViewById(R.id.message_dialog_private_new_user);
        newUserV.setOnClickListener(this);

        // The user service is looked up by class simple name through the component router, and
        // this check decides whether the new-user entry is offered.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        if (userService.checkIsTalentOrAccompany()) {
            newUserV.setVisibility(View.VISIBLE);
        } else {
            // Without that role, the send and delete items are constrained to both edges of the
            // root so they sit centred. The new-user view becomes INVISIBLE with a height of 10
            // raw pixels, so it keeps a little space but cannot be seen.
            ConstraintSet set = new ConstraintSet();
            set.clone(rootView);
            set.connect(R.id.message_dialog_private_letter_send, ConstraintSet.START, R.id.root_view, ConstraintSet.START);
            set.connect(R.id.message_dialog_private_letter_send, ConstraintSet.END, R.id.root_view, ConstraintSet.END);
            set.connect(R.id.message_dialog_private_letter_delete, ConstraintSet.START, R.id.root_view, ConstraintSet.START);
            set.connect(R.id.message_dialog_private_letter_delete, ConstraintSet.END, R.id.root_view, ConstraintSet.END);
            set.applyTo(rootView);

            newUserV.setVisibility(View.INVISIBLE);
            newUserV.getLayoutParams().height = 10;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_private_letter_dialog;
    }

    /**
     * Each branch is followed by dismiss(), so this popup always closes. For delete, it closes
     * while the confirmation popup stays open.
     */
    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        if (v.getId() == R.id.message_dialog_private_letter_send) {
            if (callBack != null) {
                callBack.call("send");
            }
        } else if (v.getId() == R.id.message_dialog_private_letter_delete) {
            // Passing the same callback on means the delete confirmation reports straight to
            // whoever handles send and new_user.
            DeleteAllDialog deleteAllDialog = new DeleteAllDialog(getContext());
            deleteAllDialog.setCallBack(callBack);
            deleteAllDialog.showInWindow();
        } else if (v.getId() == R.id.message_dialog_private_new_user) {
            PageLoadTracker.onEvent("V110_Messagecente_newuserprivatemessage_click");
            if (callBack != null) {
                callBack.call("new_user");
            }
        }
        dismiss();
    }
}
