/*
 * Builds the screen where a user creates a live room, either starting it now or publishing a
 * notice for a later time. initViews binds the widgets, and initData then styles the status bar,
 * loads the avatar and restores the last saved welcome text. onClick sends clicks to the cover
 * picker, the channel dialog, the date picker or the audio-permission path. Both paths end in
 * publishLive, which fills the shared mModel from the inputs, validates it, calls
 * LiveApi.createLive and saves the welcome text locally. On success it either enters the room or
 * opens the notice screen and shares. The cover URL reaches mModel only after uploadCoverImage
 * succeeds.
 */
package com.velviria.feelsowarm.listen.start;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.feelsowarm.base.alert.TipDialog;
import com.velviria.feelsowarm.base.bean.AvatarModel;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.http.HttpRequester;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.switchbutton.SwitchView;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.LoadingUtils;
import com.velviria.feelsowarm.base.util.PermissionRequester;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.database.dao.DaoProvider;
import com.velviria.feelsowarm.database.entity.live.LiveNotice;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.database.greendao.LiveNoticeDao;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.api.LiveApi;
import com.velviria.feelsowarm.listen.view.DatePickView;
import com.velviria.feelsowarm.listen_component.util.RoomEntryManager;
import com.velviria.feelsowarm.service.accompany.AccompanyService;
import com.velviria.feelsowarm.service.friends.FriendsService;
import com.velviria.feelsowarm.service.mine.MineService;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.service.user.UserService;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oms.mmc.pay.OrderAsync;
import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.model.StringPair;
import oms.mmc.permissionshelper.callback.PermissionCallback;
import oms.mmc.util.LogUtil;

public class NewLiveFragment extends BaseWarmFeelingFragment implements View.OnFocusChangeListener, View.OnTouchListener {

    private ImageView mImageView;
    private EditText mEditText;
    private ImageView mEditIv;
    private EditText mThemeEt;
    private ImageView mCloseIv;
    private TextView mPrivacyTv;
    private SwitchView mSwitchView;
    private TextView mCreateBroadcastNoticeTv;
    private TextView mChannelSelectTv;
    private TextView mLiveBtnTv;
    private View mMainView;
    private UserInfo mUserInfo;
    /**
     * Shared request model filled in steps: the cover URL from the upload, liveAt from the date
     * picker and the rest in publishLive. It lives as long as the fragment, so a later publish
     * attempt reuses values set by earlier ones.
     */
    private LiveModel mModel = new LiveModel();
    /**
     * Copied from the switch on each of its clicks and sent as the privacy flag to createLive; it
     * stays false until the switch is touched.
     */
    private boolean mPrivacy;
    /**
     * Channel name confirmed in SelectLiveChannelDialog; it is null until then, and both
     * checkCanLive and publishLive refuse to continue without it.
     */
    private String mChannel;
    private ConstraintLayout mCLIsPaid;
    private ImageView mIvIsPaid;
    private ConstraintLayout mCLCoin;
    private EditText mEtCoin;

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.listen_new_live;
    }

    @Override
    protected void initData() {
        // Uses mImageView, mEditText and mSwitchView, so these must already be bound by initViews.
        setUpStatusBar();
        loadUserAvatar();
        initNoticeAndModeSwitch();
    }

    private void initNoticeAndModeSwitch() {
        // read the saved welcome notice from the database
        LiveNoticeDao liveNoticeDao = DaoProvider.getInstance().getLiveNoticeDao(getContext());
        // Either a missing DAO or an unbound welcome field skips restoring, leaving the field as
        // the layout defines it.
        if (liveNoticeDao != null && mEditText != null) {
            List<LiveNotice> liveNotices = liveNoticeDao.queryLiveNotice();
            if (liveNotices != null && liveNotices.size() > 0) {
                // Only index 0 is read; a successful publish deletes all rows before inserting
                // one, so that path leaves a single row.
                LiveNotice liveNotice = liveNotices.get(0); // 默认显示最后一条欢迎语
                mEditText.setText(liveNotice.getNotice());
            }
        }

        mSwitchView.setOnClickCheckedListener(new SwitchView.onClickCheckedListener() {
            @Override
            public void onClick() {
                mPrivacy = mSwitchView.isChecked();
                // The private-mode tips text is visible only while the switch is checked.
                if (!mSwitchView.isChecked()) {
                    mPrivacyTv.setVisibility(View.GONE);
                } else {
                    mPrivacyTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        mImageView = findViewById(R.id.listen_start_img);
        mEditText = findViewById(R.id.listen_start_notice);
        mEditIv = findViewById(R.id.listen_start_edit);
        mThemeEt = findViewById(R.id.listen_start_theme);
        mCloseIv = findViewById(R.id.listen_start_close);
        mPrivacyTv = findViewById(R.id.listen_start_mode_private_tips);
        mSwitchView = findViewById(R.id.listen_start_mode);
        mChannelSelectTv = findViewById(R.id.listen_start_select_channel);
        mCreateBroadcastNoticeTv = findViewById(R.id.listen_start_trail_notice);
        mLiveBtnTv = findViewById(R.id.listen_start_live);

        // The fragment itself is the click listener, and onClick tells the sources apart by view
        // identity.
        mEditIv.setOnClickListener(this);
        // Touches on the welcome text go to onTouch so a long text can scroll inside the outer
        // scroll view.
        mEditText.setOnTouchListener(this);
        mEditText.setOnFocusChangeListener(this);
        mThemeEt.setOnFocusChangeListener(this);
        mCloseIv.setOnClickListener(this);
        mChannelSelectTv.setOnClickListener(this);
        mMainView = findView(R.id.listen_start_scroll);
        // Touching the scroll container hides the keyboard and clears focus from both inputs; see
        // onTouch.
        mMainView.setOnTouchListener(this);
        mCreateBroadcastNoticeTv.setOnClickListener(this);
        mLiveBtnTv.setOnClickListener(this);

        // 是否付费
        mCLIsPaid = rootView.findViewById(R.id.listen_cl_is_paid);
        // 是否选中了，付费按钮
        mIvIsPaid = rootView.findViewById(R.id.listen_iv_is_paid);
        // 输入N币布局
        mCLCoin = rootView.findViewById(R.id.listen_cl_coin);
        // 输入N币
        mEtCoin = rootView.findViewById(R.id.listen_et_coin);

        // Toggling shows the coin input; unselecting also empties it, so a stale amount is neither
        // validated nor sent once paid mode is off.
        mCLIsPaid.setOnClickListener(view -> {
            // 是否选中了，付费按钮
            mIvIsPaid.setSelected(!mIvIsPaid.isSelected());
            // 如果按钮是选中的，则展示输入购币布局，否则隐藏并清空
            if (mIvIsPaid.isSelected()) {
                mCLCoin.setVisibility(View.VISIBLE);
            } else {
                mCLCoin.setVisibility(View.GONE);
                mEtCoin.setText("");
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setUpStatusBar() {
        StatusBarUtil.adjustView(getActivity(), mImageView);
        StatusBarUtil.setStatusBar(getActivity());
    }

    private void loadUserAvatar() {
        // Without an activity the user service cannot be queried. Without a logged-in user a tip
        // dialog appears and mUserInfo stays null, which publishLive allows for when choosing a
        // cover.
        if (getActivity() == null) {
            return;
        }
        mUserInfo = ServiceRouter.getService(UserService.class).getUserInfo(getActivity());
        if (mUserInfo == null) {
            TipDialog.create(getActivity()).setContentText("请先登录").show();
            return;
        }
        // The avatar is the default cover preview, and publishLive also falls back to this avatar
        // URL when no cover was uploaded.
        ImageLoadUtils.load(mImageView, (Object) mUserInfo.getAvatar());
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseIv) {
            getActivity().finish();
        } else if (v == mEditIv) {
            requestStoragePermission();
        } else if (v == mChannelSelectTv) {
            // Hiding the keyboard and clearing focus before the dialog opens also makes
            // onFocusChange restore both hints.
            SoftInputUtils.hideSoftInputIfActive(mEditText);
            mEditText.clearFocus();
            mThemeEt.clearFocus();
            showChannelSelectDialog();
        } else if (v == mCreateBroadcastNoticeTv) {
            // Scheduling validates the inputs before the date picker opens, so errors show before
            // a time is chosen. The picker then calls publishLive(false), which checks them again
            // along with the cover.
            if (checkCanLive()) {
                showDatePicker();
            }
        } else if (v == mLiveBtnTv) {
            // Going live now first asks for record-audio permission; its callback continues
            // through onLiveCheckResult to publishLive(true).
            PermissionRequester.requestRecordAudioPermission(getActivity(),
                    value -> onLiveCheckResult(value));
        }
    }

    /**
     * Publishing with startLive true sends liveAt "0" and enters the room on success.
     */
    private void onLiveCheckResult(Boolean value) {
        // 也发布直播
        publishLive(true);
    }

    private void showChannelSelectDialog() {
        // The host fragment must be set before show(), or the dialog silently does not appear.
        SelectLiveChannelDialog.newInstance()
                .setHostFragment(getFragment())
                .setOnChannelSelectListener(new SelectLiveChannelDialog.IOnChannelSelectListener() {
                    @Override
                    public void onSelectChannel(String channel) {
                        // The stored name is what the validations require; the selected state
                        // marks the channel text as chosen.
                        mChannel = channel;
                        mChannelSelectTv.setText(mChannel);
                        mChannelSelectTv.setSelected(true);
                    }
                })
                .show();
    }

    private void openBroadcastNotice(LiveModel model) {
        if (model != null) {
            // The notice screen is opened with the created live id converted to a string.
            ServiceRouter.getService(MineService.class).openLiveBroadcastNoticeActivity(getActivity(), String.valueOf(model.getId()));
        }
    }

    private void reportLiveEvent() {
        // Posts a code event on the event bus after each successful publish, for both start-now
        // and scheduled.
        EventBusUtils.postCodeEvent(15008);
    }

    /**
     * Checks theme, welcome text, channel and, in paid mode, a positive coin amount, and toasts
     * the first failure. The cover is not checked here; publishLive handles it.
     */
    private boolean checkCanLive() {
        // 检查主题
        String theme = mThemeEt.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            showToastResource(R.string.listen_new_live_please_input_theme);
            return false;
        }
        // 检查欢迎语
        String welcome = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(welcome)) {
            showToastResource(R.string.listen_new_live_welcome);
            return false;
        }
        // 检查所属维度
        if (TextUtils.isEmpty(mChannel)) {
            showToast("请选择频道");
            return false;
        }
        boolean isPaid = mIvIsPaid.isSelected();
        if (isPaid) {
            String coinStr = mEtCoin.getText().toString().trim();
            if (TextUtils.isEmpty(coinStr)) {
                showToast("请输入所需的N币");
                return false;
            }
            // For example "0" parses to 0 and is rejected, while "25" passes.
            int coin = Integer.valueOf(coinStr);
            if (coin <= 0) {
                showToast("请输入所需的N币");
                return false;
            }
        }
        return true;
    }

    /**
     * startLive true means go live at once; false publishes a scheduled notice using the liveAt
     * set by the date picker.
     */
    private void publishLive(boolean startLive) {
        if (getActivity() == null) {
            return;
        }
        if (startLive) {
            // 如果是陪玩不能开直播
            AccompanyService service = ServiceRouter.getService(AccompanyService.class);
            if (service.isUserAccompanying("不能开启直播")) {
                return;
            }
            if (service.isUserAccompanying("不能开启直播")) {
                return;
            }
            FriendsService friendsService = ServiceRouter.getService(FriendsService.class);
            if (friendsService.isUserFriendMini("不能开启直播")) {
                return;
            }
        }


        // The cover falls back to the avatar URL, so the cover toast appears only when there is
        // neither an uploaded cover nor a logged-in user with an avatar.
        if (TextUtils.isEmpty(mModel.getImageUrl()) && mUserInfo != null) {
            mModel.setImageUrl(mUserInfo.getAvatar());
        }
        if (TextUtils.isEmpty(mModel.getImageUrl())) {
            showToast("请设置房间封面");
            return;
        }
        String theme = mThemeEt.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            showToastResource(R.string.listen_new_live_please_input_theme);
            return;
        }
        // Fields are written to mModel as each check passes, so a failed attempt can leave earlier
        // fields already updated.
        mModel.setTheme(theme);

        String text = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToastResource(R.string.listen_new_live_welcome);
            return;
        }
        mModel.setAnnouncement(text);

        // Going live now always sends liveAt "0". A scheduled publish keeps the picker's seconds
        // value, and only an unset value falls back to "0".
        if (startLive || TextUtils.isEmpty(mModel.getLiveAt())) {
            mModel.setLiveAt("0");
        }

        if (TextUtils.isEmpty(mChannel)) {
            showToast("请选择频道");
            return;
        }
        // The chosen channel is sent as a one-element tag list.
        mModel.setTag(Arrays.asList(mChannel));

        // 是否付费
        boolean isPaid = mIvIsPaid.isSelected();
        // coin stays -1 for a free room; a paid room sends the parsed positive amount.
        int coin = -1;
        if (isPaid) {
            String coinStr = mEtCoin.getText().toString().trim();
            if (TextUtils.isEmpty(coinStr)) {
                showToast("请输入所需的N币");
                return;
            }
            coin = Integer.valueOf(coinStr);
            if (coin <= 0) {
                showToast("请输入所需的N币");
                return;
            }
        }
        LoadingUtils.showLoading(getActivity());
        // The loading indicator stays up until the callback, which dismisses it on both the error
        // and the success path.
        LiveApi.createLive(getActivity(), mModel, null, false, mPrivacy, isPaid, coin, getClass().getSimpleName(), new OrderAsync.OnDataCallBack() {
            @Override
            public void onCallBack(Object obj) {
                final LiveModel model = (LiveModel) obj;

                LoadingUtils.dismissLoading(getActivity());
                // On a request error the server message is shown in a tip dialog and nothing is
                // saved.
                if (model.isRequestError()) {
                    LogUtil.log("test", "发布预告出错,msg => " + model.getMsg());
                    TipDialog.create(getActivity())
                            .setContentText(model.getMsg())
                            .show();
                } else {
                    // Saving runs on AsyncTask's shared thread pool, off the thread running this
                    // callback. It replaces every stored row with this one, which
                    // initNoticeAndModeSwitch reads back the next time the screen opens.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            // insert table
                            LiveNotice liveNotice = new LiveNotice();
                            liveNotice.setId(model.getUserId());
                            liveNotice.setAvatarUrl(model.getImageUrl());
                            liveNotice.setGuest("");
                            liveNotice.setNotice(model.getAnnouncement());
                            liveNotice.setStartTime(model.getLiveAt());
                            liveNotice.setTag(model.getTagStringPin());
                            LiveNoticeDao liveNoticeDao = DaoProvider.getInstance().getLiveNoticeDao(getContext());
                            if (liveNoticeDao != null) {
                                liveNoticeDao.deleteAll();
                                liveNoticeDao.insert(liveNotice);
                            }
                        }
                    });

                    // Start-now enters the room by the new live id and closes this screen if it is
                    // still attached.
                    if (startLive) {
                        // 立刻开启直播
                        RoomEntryManager.enterGameRoom(model.getId());
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        // 打开广播通知的界面
                        openBroadcastNotice(model);
                        showToast("发布预告成功");
                        // 添加分享逻辑
                        shareLive(model);
                    }

                    reportLiveEvent();
                }
            }
        });
    }

    private void shareLive(LiveModel model) {
        // Sharing waits one second on the scroll view's handler, and the null check covers the
        // fragment detaching in that time. mUserInfo is dereferenced, so a logged-in user is
        // assumed.
        mMainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The share link is the H5 foreshow page for the live id; for example id 42 gives
                // the path "/foreshow?id=42".
                ServiceRouter.getService(ShareService.class).share(activity,
                        mUserInfo.getUser_name(),
                        model.getTheme(),
                        HttpApi.getH5Url("/foreshow?id=" + model.getId()),
                        mUserInfo.getAvatar(), true);
                activity.finish();
            }
        }, TimeUnit.SECONDS.toMillis(1));
    }

    private void requestStoragePermission() {
        // Only the write permission is checked, but both read and write are requested. The picker
        // opens on grant, or at once if write is already held.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            StringPair storageStringPair = new StringPair(getActivity(), R.string.listen_permission_storage_name, R.string.listen_permission_storage_desc);
            PermissionHelper.requestPermissions(this, new PermissionCallback(getActivity(), new StringPair[]{storageStringPair}) {
                @Override
                public void onFinalDeniedAfter(List<String> finalDeniedList) {
                    // Shown only after the final denial; the picker is not opened.
                    TipDialog.create(getActivity())
                            .setContentText("没有相关权限")
                            .show();
                }

                @Override
                public void onGranted() {
                    openPictureSelector();
                }

            }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            openPictureSelector();
        }
    }

    private void openPictureSelector() {
        // Picks one image cropped square at 500 by 500; request code 188 is matched again in
        // onActivityResult.
        PictureSelector.Builder builder = new PictureSelector.Builder()
                .setCropRatio(1, 1)
                .setCropSize(500, 500)
                .setRequestCode(188);
        PictureSelector.from(this).start(builder);
    }

    private void showDatePicker() {
        // The picker popup spans the full screen width, is 328dp tall and is anchored to the
        // bottom of this fragment's view.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.listen_datepick, null, false);
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = DensityUtil.dp2px(328);
        DatePickView pickView = new DatePickView(rootView, width, height, true);
        pickView.showAtLocation(getView(), Gravity.BOTTOM, 0, -10);
        pickView.setOnItemSelectedListener(new DatePickView.IOnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, String name, long time, boolean futureTime) {
                // A future time is converted from milliseconds to seconds, for example 123456789
                // ms gives "123456"; any other pick uses the current time in seconds. Each
                // selection publishes straight away as a scheduled notice.
                mModel.setLiveAt(futureTime ? String.valueOf(time / 1000) : String.valueOf(System.currentTimeMillis() / 1000));
                publishLive(false);
            }
        });
    }

    /**
     * 查看EditText自身是否有滚动信息，如果有，放行处理
     *
     * @param v     the view that the touch has been dispatched to
     * @param event The MotionEvent object containing full information about
     *              the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the welcome text can scroll, the parent is told not to intercept, so the EditText
        // scrolls itself, and the flag is released on ACTION_UP. Returning false leaves the event
        // to the views' normal handling.
        if (v == mEditText && isTextScrollable(mEditText)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (v == mMainView) {
            // Only ACTION_DOWN on the container hides the keyboard and clears focus, so a drag
            // does not repeat it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                KeyboardUtils.hideKeyboard(mEditText);
                mEditText.clearFocus();
                mThemeEt.clearFocus();
            }
        }
        return false;
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        // An Enter key-down inserts a newline at the welcome text's cursor, whichever input has
        // focus, and the key is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            int selectionStart = mEditText.getSelectionStart();

            Editable editable = mEditText.getText();
            LogUtil.log("feelsowarmLog", "qian长度：" + editable.length());
            editable.insert(selectionStart, "\n");
            LogUtil.log("feelsowarmLog", "hou长度：" + editable.length());
        }
        return super.onFragmentKeyDown(keyCode, event);
    }

    private boolean isTextScrollable(EditText text) {
        int scrollY = text.getScrollY();
        Layout layout = text.getLayout();
        // scrollHeight is how far the text layout exceeds the visible content area. A 600px layout
        // in a 400px view with 20px top and bottom padding gives 600 - (400 - 40) = 240.
        int scrollHeight = layout.getHeight() - (text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom());
        // Text that exactly fits gives 0; shorter text gives a negative value, and scrollY 0 then
        // fails both tests below.
        if (scrollHeight == 0) {
            return false;
        } else if (scrollY > 0 || scrollY < scrollHeight - 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the picker's request code 188 with data is handled.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK && data != null) {
            List<String> paths = PictureSelector.extractPaths(data);
            // Only the first returned path is uploaded, matching the single square crop.
            if (paths.size() > 0) {
                uploadCoverImage(paths.get(0));
            }
        }
    }

    /**
     * Uploads the chosen file, then shows the local file as the preview and stores the returned
     * URL as the cover. mModel changes only when a non-empty URL comes back.
     */
    private void uploadCoverImage(final String picPath) {
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        LoadingUtils.showLoading(getActivity());
        HttpRequester.uploadImage(getActivity(), "start_live", picPath, lastSimpleName, new OrderAsync.OnDataCallBack() {
            @Override
            public void onCallBack(Object obj) {
                AvatarModel model = (AvatarModel) obj;
                handlerImageResult(model);
            }

            private void handlerImageResult(AvatarModel model) {
                LoadingUtils.dismissLoading(getActivity());
                if (model != null && !TextUtils.isEmpty(model.getUrl())) {
                    // 展示图片
                    try {
                        // The preview comes from the local file rather than the uploaded URL;
                        // decode failures are caught so the URL is still saved.
                        Bitmap smallBitmap = BitmapFactory.decodeFile(picPath);
                        if (smallBitmap != null) {
                            mImageView.setImageBitmap(smallBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mModel.setImageUrl(model.getUrl());
                } else {
                    // On failure the previous cover URL in mModel, if any, is kept.
                    showToast("设置封面失败，请重试");
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each hint is cleared while its field has focus and restored when focus leaves.
        if (v == mEditText) {
            if (hasFocus) {
                mEditText.setHint("");
            } else {
                mEditText.setHint("请输入欢迎语");
            }
        } else if (v == mThemeEt) {
            if (hasFocus) {
                mThemeEt.setHint("");
            } else {
                mThemeEt.setHint("请输入直播主题");
            }
        }
    }
}
