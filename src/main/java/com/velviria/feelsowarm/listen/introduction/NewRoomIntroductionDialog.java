/*
 * Shows a live model taken from the arguments and, in edit mode, lets the user change its title,
 * notice and cover, then sends the changes to the server. A picked cover is only shown locally
 * until save. At save, applyCover uploads it and submitIntroduction then sends title, notice and
 * cover URL together; text-only changes go straight to submitIntroduction. On success the model is
 * updated in place, posted on the event bus, and the stored notice row is rewritten on a
 * background thread.
 */
package com.velviria.feelsowarm.listen.introduction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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

import com.velviria.feelsowarm.base.alert.BaseGestureFragmentDialog;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.core.ApplicationHolder;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.ScreenUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.base.view.MsgThumbImageView;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.live.LiveNotice;
import com.velviria.feelsowarm.database.greendao.LiveNoticeDao;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.api.LiveApi;

import java.io.Serializable;
import java.util.List;

import oms.mmc.util.LogUtil;

/**
 * Bottom sheet that shows and edits a live room's title, notice and cover. The save button
 * switches between entering edit mode and saving. Cancel leaves edit mode and puts back the saved
 * title, notice and cover.
 */
public class NewRoomIntroductionDialog extends BaseGestureFragmentDialog implements View.OnClickListener {

    /**
     * Read from the "data" argument in initContent. Cancel restores the fields from it, and a
     * successful save updates it.
     */
    private LiveModel liveModel;
    private MsgThumbImageView thumbImage;

    private TextView saveView, cancelText;
    private EditText titleEdit, noticeEdit;
    /**
     * True between the first and second save-button press; it picks which branch onClick takes.
     */
    private boolean isEditing;
    private ImageView editIcon;
    /**
     * Holds either a local path from the picker or, after upload, the server URL. It is sent with
     * each update, and cancel clears it only while a pick is pending.
     */
    private String coverUrl;
    /**
     * True while coverUrl holds a picked path that has not been uploaded yet.
     */
    private boolean coverPending;
    private View editLayout;
    private boolean showSaveButton = true;
    /**
     * Values from the model when the dialog opened; saveChanges and applyCover compare the edit
     * fields against them to detect changes.
     */
    private String originalNotice;
    private String originalTitle;

    @Override
    protected void initContent(View v) {
        thumbImage = v.findViewById(R.id.listen_live_new_intro_img);
        editIcon = v.findViewById(R.id.listen_live_new_intro_img_edit);
        noticeEdit = v.findViewById(R.id.listen_live_new_intro_notice);
        titleEdit = v.findViewById(R.id.listen_live_new_intro_title);
        editLayout = v.findViewById(R.id.listen_live_new_intro_view_edit);
        saveView = v.findViewById(R.id.listen_live_new_intro_save);
        cancelText = v.findViewById(R.id.listen_live_new_intro_cancel);
        if (saveView != null && !showSaveButton) {
            saveView.setVisibility(View.GONE);
        }
        // Both fields start read-only; the first press of the save button makes them focusable.
        titleEdit.setFocusable(false);
        titleEdit.setFocusableInTouchMode(false);
        noticeEdit.setFocusable(false);
        noticeEdit.setFocusableInTouchMode(false);

        editIcon.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        saveView.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // Arguments are read after the listeners are attached, so with no model the fields are not
        // filled but the buttons still respond.
        loadArguments();

        if (liveModel == null) {
            return;
        }

        originalTitle = liveModel.getTheme();
        originalNotice = liveModel.getAnnouncement();
        titleEdit.setText(originalTitle);
        noticeEdit.setText(originalNotice);
        ImageLoadUtils.loadWithSize(thumbImage, liveModel.getImageUrl(), R.drawable.base_default_user);
        noticeEdit.setMovementMethod(new ScrollingMovementMethod());
        Editable text = titleEdit.getText();
        if (text != null) {
            titleEdit.setSelection(text.length());
        }
    }

    private void loadArguments() {
        if (getArguments() == null) {
            return;
        }
        Serializable data = getArguments().getSerializable("data");
        // The cast assumes the stored value is a LiveModel; a missing key leaves liveModel null.
        liveModel = (LiveModel) data;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listen_live_room_new_intro;
    }

    @Override
    public void setupWindow() {
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(com.velviria.plat.base.R.style.BottomDialogAnimation);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Worked with a 2000px screen: height is 1500 and baseHeight is 700, so the gesture
        // in-range rectangle spans y 700 to 1500 across the full width.
        double height = ScreenUtils.getScreenHeight(ApplicationHolder.getContext()) * 0.75;

        int scrollHeight = ScreenUtils.getScreenHeight(ApplicationHolder.getContext());
        int baseHeight = (int) (scrollHeight * 0.35);
        // getScreenHeight comes from the base class; if it also gives 2000, the window is 1300px
        // tall and the gesture layout may be dragged at most 650px.
        int windowHeight = getScreenHeight() - baseHeight;
        gestureLayout.setMaxMoveHeight(windowHeight / 2);

        RectF inRange = new RectF();
        inRange.set(0, baseHeight, getResources().getDisplayMetrics().widthPixels, (int) height);
        gestureLayout.setInRange(inRange);
        layoutParams.height = windowHeight;

        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v == editIcon || v == editLayout) {
            openPictureSelector();
        } else if (v == saveView) {
            // First press: enter edit mode and show the cancel and cover controls.
            if (!isEditing) {
                saveView.setText("保存");
                cancelText.setVisibility(View.VISIBLE);
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.requestFocus();

                noticeEdit.setFocusable(true);
                noticeEdit.setFocusableInTouchMode(true);
                // The notice asks for focus last, so it ends up holding it.
                noticeEdit.requestFocus();

                editIcon.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                isEditing = true;
            } else {
                cancelText.setVisibility(View.GONE);
                saveView.setText("编辑");

                editIcon.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(titleEdit);
                titleEdit.setFocusable(false);
                titleEdit.setFocusableInTouchMode(false);

                noticeEdit.setFocusable(false);
                noticeEdit.setFocusableInTouchMode(false);
                isEditing = false;

                saveChanges();
            }
        } else if (v == cancelText) {
            // Cancel restores from the model, not from the original fields, and resets the cover
            // only while a picked one is still pending.
            cancelText.setVisibility(View.GONE);
            if (liveModel != null) {
                titleEdit.setText(liveModel.getTheme());
                noticeEdit.setText(liveModel.getAnnouncement());
                if (coverPending) {
                    ImageLoadUtils.loadWithSize(thumbImage, liveModel.getImageUrl(), R.drawable.base_default_user);
                    coverPending = false;
                    coverUrl = null;
                }
            }
            saveView.setText("编辑");
            titleEdit.setFocusable(false);
            titleEdit.setFocusableInTouchMode(false);

            noticeEdit.setFocusable(false);
            noticeEdit.setFocusableInTouchMode(false);
            editIcon.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);

            KeyboardUtils.hideKeyboard(titleEdit);
            isEditing = false;
        }
    }

    private void openPictureSelector() {
        PictureSelector.Builder builder = new PictureSelector.Builder()
                .setCropRatio(1, 1)
                .setCropSize(500, 500)
                .setMaxCount(1)
                .setRequestCode(188);
        // Request code 188 is the one onActivityResult accepts; the builder asks for one square
        // image cropped to 500 by 500.
        PictureSelector.from(this).start(builder);
    }

    private void saveChanges() {
        // A pending cover goes first: applyCover uploads it and, on success, submits the text too.
        // Otherwise the text is submitted only if it changed. The title is compared as typed but
        // the notice is trimmed, so adding only trailing spaces to the notice sends nothing.
        if (coverUrl != null && coverPending) {
            applyCover(coverUrl, true);
        } else if (!titleEdit.getText().toString().equals(originalTitle) || !noticeEdit.getText().toString().trim().equals(originalNotice)) {
            submitIntroduction();
        }
    }

    private void submitIntroduction() {
        // Newlines are stripped from the title before the empty check, so a title made only of
        // line breaks counts as empty.
        String title = titleEdit.getText().toString().replaceAll("\n", "");
        if (TextUtils.isEmpty(title)) {
            ToastUtils.getInstance().show(R.string.title_no_empty);
            return;
        }

        String notice = noticeEdit.getText().toString();

        // The notice is checked untrimmed, so whitespace alone passes.
        if (TextUtils.isEmpty(notice)) {
            LogUtil.log("test", "公告内容不能为空");
            ToastUtils.getInstance().show(getActivity(), R.string.introduce_empty_tip);
            return;
        }
        // line breaks in the notice are sent encoded as %0A
        LiveApi.updateLive(getActivity(), NewRoomIntroductionDialog.class
                .getSimpleName(), coverUrl, title, liveModel.getId(), notice
                .replaceAll("\n", "%0A"), b -> {
            LogUtil.log("test", "修改公告成功");
            ToastUtils.getInstance().show(getActivity(), R.string.update_introduce_success);
            // The model gets the notice with real line breaks, not the encoded form sent to the
            // server.
            liveModel.setTheme(title);
            liveModel.setAnnouncement(notice);
            if (coverUrl != null) {
                liveModel.setCover_url(coverUrl);
            }
            // Posts the updated model to other subscribers on the event bus.
            EventBusUtils.post(liveModel);
            // The database work runs off the main thread; any exception is printed and otherwise
            // dropped.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    LiveNoticeDao mLiveNoticeDao = DaoProvider.getInstance().getLiveNoticeDao(getContext().getApplicationContext());
                    if (mLiveNoticeDao != null) {
                        List<LiveNotice> liveNotices = mLiveNoticeDao.queryLiveNotice();
                        // Only the first stored notice row is kept: all rows are deleted and that
                        // one is reinserted with the new text. An empty table is left as is.
                        if (liveNotices != null && liveNotices.size() > 0) {
                            liveNotices.get(0).setNotice(notice);
                            mLiveNoticeDao.deleteAll();
                            mLiveNoticeDao.insert(liveNotices.get(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        });
    }

    private void applyCover(String url, boolean update) {
        // An empty path or URL is ignored, leaving the current cover state unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        coverUrl = url;
        // The image is shown at once, before any upload.
        ImageLoadUtils.load(thumbImage, coverUrl);

        // From the picker, update is false: the path is only marked pending until the next save.
        if (!update) {
            coverPending = true;
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // Uploads the local path; the loading dialog is dismissed whatever the outcome.
        HttpApi.uploadImage(getContext(), "update_room_introduction", url, NewRoomIntroductionDialog.class.getSimpleName(), data -> {
            loadingDialog.dismiss();
            // On failure coverUrl keeps the local path and coverPending stays true, so the next
            // save tries the upload again.
            if (data == null || TextUtils.isEmpty(data.getUrl())) {
                ToastUtils.getInstance().show(R.string.set_cover_img_fail);
                return;
            }
            coverUrl = data.getUrl();
            coverPending = false;
            // coverUrl was just set to a non-empty URL, so this test always passes and the
            // introduction is submitted after each successful upload.
            if (!titleEdit.getText().toString().equals(originalTitle) || !noticeEdit.getText().toString().trim().equals(originalNotice) || !TextUtils.isEmpty(coverUrl)) {
                submitIntroduction();
            }
        });
    }

    /**
     * Takes effect only if called before the view is built, because initContent reads the flag
     * once.
     */
    public void setShowSaveButton(boolean showSaveButton) {
        this.showSaveButton = showSaveButton;
    }


    /**
     * Only request 188 with RESULT_OK is handled. Each returned path goes through applyCover
     * without upload, so with several paths the last one stays as coverUrl.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 188) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            List<String> pathList = PictureSelector.extractPaths(data);
            for (String path : pathList) {
                applyCover(path, false);
            }
        }
    }
}
