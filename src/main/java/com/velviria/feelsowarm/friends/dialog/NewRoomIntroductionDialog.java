/*
 * Shows a room's cover, title and notice, taken from the "data" argument, in a sheet anchored to
 * the bottom of the screen, and lets the user switch between viewing and editing them. The save
 * button toggles between the two modes. Leaving edit mode calls submitChanges, which first uploads
 * a newly picked cover if there is one and then sends a PATCH with the title, notice and cover
 * URL. The fields coverUrl, editing, originalTitle and originalNotice carry state between the
 * click handler, the picker result, the upload callback and the request result. On success the new
 * values go to the item click listener, or out as an EventBus message when no listener is set.
 */
package com.velviria.feelsowarm.friends.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.AvatarModel;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.HttpRequests;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.friends.R;
import com.velviria.feelsowarm.friends.model.FriendsDetailModel;
import com.velviria.feelsowarm.listen_component.bean.MessageModel;

import java.io.Serializable;
import java.util.List;

public class NewRoomIntroductionDialog extends BaseGestureFragmentDialog implements View.OnClickListener {
    /**
     * Read only in initContent, so it takes effect only when setEditable is called before the
     * content is built; false hides the save button.
     */
    private boolean editable = true; // 是否可编辑

    private MsgThumbImageView introImage;
    private EditText titleEdit;
    private EditText noticeEdit;
    private View editView;
    private ImageView coverEditIcon;
    private TextView saveButton;
    private TextView cancelButton;

    /**
     * Stays null when the dialog has no arguments, and initContent then stops before filling the
     * fields.
     */
    private FriendsDetailModel.DataBean roomData;

    /**
     * Baseline for two jobs: deciding whether anything changed before an update is sent, and
     * restoring the fields on cancel. It is refreshed after each successful update.
     */
    private String originalTitle;
    private String originalNotice;

    @Override
    protected void initContent(View rootView) {
        introImage = rootView.findViewById(R.id.friends_live_new_intro_img);
        coverEditIcon = rootView.findViewById(R.id.friends_live_new_intro_img_edit);
        noticeEdit = rootView.findViewById(R.id.friends_live_new_intro_notice);
        titleEdit = rootView.findViewById(R.id.friends_live_new_intro_title);
        editView = rootView.findViewById(R.id.friends_live_new_intro_view_edit);
        saveButton = rootView.findViewById(R.id.friends_live_new_intro_save);
        cancelButton = rootView.findViewById(R.id.friends_live_new_intro_cancel);

        if (saveButton != null && !editable) {
            saveButton.setVisibility(View.GONE);
        }

        // The fields start read-only and become focusable only in edit mode, which is entered
        // through the save button.
        titleEdit.setFocusable(false);
        titleEdit.setFocusableInTouchMode(false);
        noticeEdit.setFocusable(false);
        noticeEdit.setFocusableInTouchMode(false);

        coverEditIcon.setOnClickListener(this);
        editView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Must run before the fields are filled because it sets roomData. Without room data the
        // fields stay empty, and the scrolling and cursor setup below are skipped as well.
        loadArguments();
        if (roomData == null) {
            return;
        }
        originalTitle = roomData.getName();
        originalNotice = roomData.getIntroduction();
        titleEdit.setText(originalTitle);
        noticeEdit.setText(originalNotice);
        ImageLoadUtils.loadWithSize(introImage, roomData.getCover_url(), R.drawable.base_default_user);

        // Lets a long notice scroll inside the field even while it is read-only.
        noticeEdit.setMovementMethod(new ScrollingMovementMethod());

        // Puts the cursor at the end of the title, ready for when editing starts.
        Editable etext = titleEdit.getText();
        if (etext != null) {
            titleEdit.setSelection(etext.length());
        }
    }

    private void loadArguments() {
        if (getArguments() == null) {
            return;
        }
        Serializable data = getArguments().getSerializable("data");
        roomData = (FriendsDetailModel.DataBean) data;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.friends_live_room_new_intro;
    }

    @Override
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;

            // Example: with a screen height of 2000 px, screenTop is 700. If getScreenHeight()
            // also gives 2000, the sheet is 1300 px tall, it can be dragged at most 650 px, and
            // gestures count only inside the band from y=700 to y=1500.
            int screenHeight = ScreenUtils.getScreenHeight(ApplicationHolder.getContext());
            int screenTop = (int) (ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) * 0.35);
            int dialogHeight = getScreenHeight() - screenTop;
            gestureLayout.setMaxMoveHeight(dialogHeight / 2);
            RectF rectF = new RectF();
            rectF.set(0, screenTop, getResources().getDisplayMetrics().widthPixels, (int) (screenHeight * 0.75));
            gestureLayout.setInRange(rectF);

            params.height = dialogHeight;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
        }
    }

    /**
     * True while in edit mode; a save button click reads it to decide whether to enter edit mode,
     * or to leave it and submit.
     */
    private boolean editing;
    /**
     * Null means no new cover was chosen. After picking it holds the local file path, and after a
     * successful upload the server URL; submitChanges and the request both read it.
     */
    private String coverUrl;

    @Override
    public void onClick(View v) {
        // Both cover controls are shown on entering edit mode and hidden on leaving it.
        if (v == coverEditIcon || v == editView) {
            openImagePicker();
        } else if (v == saveButton) {
            if (!editing) {
                saveButton.setText("保存");
                cancelButton.setVisibility(View.VISIBLE);
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.requestFocus();
                noticeEdit.setFocusable(true);
                noticeEdit.setFocusableInTouchMode(true);
                // Focus is requested on the title and then on the notice, so the notice ends up
                // holding focus.
                noticeEdit.requestFocus();
                coverEditIcon.setVisibility(View.VISIBLE);
                editView.setVisibility(View.VISIBLE);
                editing = true;
            } else {
                cancelButton.setVisibility(View.GONE);
                saveButton.setText("编辑");
                coverEditIcon.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(titleEdit);
                titleEdit.setFocusable(false);
                titleEdit.setFocusableInTouchMode(false);
                noticeEdit.setFocusable(false);
                noticeEdit.setFocusableInTouchMode(false);
                editing = false;
                // Edit mode is left before submitting, so the fields are already read-only while
                // the upload or request runs.
                submitChanges();
            }
        } else if (v == cancelButton) {
            cancelButton.setVisibility(View.GONE);
            titleEdit.setText(originalTitle);
            noticeEdit.setText(originalNotice);
            // The preview goes back to the stored cover only when a new one had been picked;
            // clearing coverUrl then discards that pick.
            if (coverUrl != null && roomData != null) {
                ImageLoadUtils.loadWithSize(introImage, roomData.getCover_url(), R.drawable.base_default_user);
            }
            coverUrl = null;
            saveButton.setText("编辑");
            titleEdit.setFocusable(false);
            titleEdit.setFocusableInTouchMode(false);
            noticeEdit.setFocusable(false);
            noticeEdit.setFocusableInTouchMode(false);
            coverEditIcon.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(titleEdit);
            editing = false;
        }
    }

    private void openImagePicker() {
        // Picks a single image and crops it square at 500 x 500; the result comes back to
        // onActivityResult under request code 188.
        PictureSelector.Builder builder = new PictureSelector.Builder().setCropRatio(1, 1)
                .setCropSize(500, 500).setMaxCount(1).setRequestCode(188);

        PictureSelector.from(this).start(builder);
    }

    // 提交更改
    private void submitChanges() {
        // A picked cover is uploaded first and the upload callback then sends the update, so the
        // text change check below does not apply in that case.
        if (coverUrl != null) {
            uploadCover(coverUrl, true);
        } else {
            // The title is compared as typed and the notice after trimming, which matches how
            // originalNotice is stored after an update.
            boolean titleChanged = !titleEdit.getText().toString().equals(originalTitle);
            boolean noticeChanged = !noticeEdit.getText().toString().trim().equals(originalNotice);
            if (!titleChanged && !noticeChanged) {
                return;
            }
            updateRoomIntroduction();
        }
    }

    private void updateRoomIntroduction() {
        // 消除换行符
        final String title = titleEdit.getText().toString().replaceAll("\n", "");

        // The title only has its line breaks removed and is not trimmed, so a title of nothing but
        // spaces passes this check.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.getInstance().show(R.string.title_no_empty);
            return;
        }

        // 去除首尾空白，换行符转为 %0A
        final String notice = noticeEdit.getText().toString().trim().replaceAll("\n", "%0A");
        // Example: "  Hi\nall " becomes "Hi%0Aall", while a notice of only whitespace becomes
        // empty and is rejected here.
        if (TextUtils.isEmpty(notice)) {
            ToastUtils.getInstance().show(getActivity(), R.string.please_input_content);
            return;
        }

        // The path is built from roomData's id, so roomData must be non-null at this point. The
        // result handler gets the same title and encoded notice that were sent.
        HttpRequests.request(OkGo::patch,
                getTag(),
                "/live/lobby/" + roomData.getId(),
                HttpBaseModel.class,
                params -> fillParams(notice, title, params),
                result -> onUpdateResult(title, notice, result));
    }

    private void fillParams(String notice, String title, HttpParams params) {
        // coverUrl is the uploaded server URL when the cover was changed, or null when only the
        // text changed.
        params.put("image_url", coverUrl);
        params.put("announcement", notice);
        params.put("theme", title);
    }

    private void onUpdateResult(String title, String notice, Optional result) {
        HttpBaseModel model = (HttpBaseModel) result.orElse(null);
        // The update answers "[]" (no data) on success, which arrives here as no model; a
        // refusal arrives as a model carrying its msg.
        if (model == null) {
            ToastUtils.getInstance().show(getContext(), R.string.update_success);
            // With a listener set, roomData is updated in place and handed back with code 4095;
            // the notice stored in it is the %0A-encoded form that was sent.
            if (onItemClickListener != null) {
                if (coverUrl != null) {
                    roomData.setCover_url(coverUrl);
                }
                roomData.setTheme(title);
                roomData.setIntroduction(notice);
                onItemClickListener.onItemClick(null, 4095, null, roomData);
            } else {
                // Without a listener, the new values go out as a type 20 MessageModel, with the
                // encoded notice in both msg and announcement.
                MessageModel data = new MessageModel();
                data.setType(20);
                data.setMsg(notice);
                data.setAnnouncement(notice);
                data.setTheme(title);
                if (coverUrl != null) {
                    data.setCoverURL(coverUrl);
                }
                EventBusUtils.post(data);
            }
            // Resets the baseline. originalNotice takes the trimmed field text rather than the
            // encoded notice, so the next change check compares like with like. Clearing coverUrl
            // stops the next save from uploading again.
            coverUrl = null;
            originalTitle = title;
            originalNotice = noticeEdit.getText().toString().trim();
        } else {
            // On refusal the baseline is left as it was, and the server's message or a fallback
            // text is shown.
            ToastUtils.getInstance().showModelMsgOr(getContext(), model, R.string.update_fail);
        }
    }

    /**
     * With force false this only records the path and previews it, as happens after picking. With
     * force true it also uploads the image behind a loading dialog and continues in
     * onCoverUploaded. An empty path is ignored.
     */
    private void uploadCover(String path, boolean force) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        coverUrl = path;
        ImageLoadUtils.load(introImage, coverUrl);

        if (!force) {
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        HttpApi.uploadImage(getContext(), "update_room_introduction",
                path, NewRoomIntroductionDialog.class.getSimpleName(),
                avatarModel -> onCoverUploaded(loadingDialog, avatarModel));
    }

    private void onCoverUploaded(LoadingDialog loadingDialog, AvatarModel avatarModel) {
        loadingDialog.dismiss();

        // A failed upload leaves coverUrl at the local path, so the next save tries the upload
        // again.
        if (avatarModel == null || TextUtils.isEmpty(avatarModel.getUrl())) {
            ToastUtils.getInstance().show(R.string.set_cover_img_fail);
            return;
        }

        coverUrl = avatarModel.getUrl();

        boolean titleChanged = !titleEdit.getText().toString().equals(originalTitle);
        boolean noticeChanged = !noticeEdit.getText().toString().trim().equals(originalNotice);
        // coverUrl has just been set to a non-empty URL, so this check never returns, and the
        // update is sent even when the text is unchanged.
        if (!titleChanged && !noticeChanged
                && TextUtils.isEmpty(coverUrl)
        ) {
            return;
        }

        updateRoomIntroduction();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each returned path is previewed without uploading; if more than one came back, the last
        // would remain in coverUrl.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<String> listPath = PictureSelector.extractPaths(data);

                for (String path : listPath) {
                    uploadCover(path, false);
                }
            }
        }
    }
}
