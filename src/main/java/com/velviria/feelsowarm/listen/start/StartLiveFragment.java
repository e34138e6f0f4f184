/*
 * Builds the form for starting a live session (theme, notice, tags, cover image and invited
 * guests) and submits it with FollowHelper.createLive. Tags and guests arrive from other screens
 * as event-bus messages, so the fragment registers in onCreate and unregisters in onDestroy. The
 * cover starts as the user's avatar and is replaced after a picker result is uploaded; guests sit
 * in one list with a trailing placeholder entry whose id is "00000". Pressing begin checks theme,
 * notice and tags in that order, joins the real guest ids with underscores and, on success, posts
 * completion events and closes the activity.
 */
package com.velviria.feelsowarm.listen.start;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.core.action.view.FlowLayout;
import com.velviria.core.action.view.TagAdapter;
import com.velviria.core.action.view.TagFlowLayout;
import com.velviria.feelsowarm.base.bean.LiveModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.MessageEvent;
import com.velviria.feelsowarm.base.pictureselector.PictureSelectorHelper;
import com.velviria.feelsowarm.base.util.EventBusHelper;
import com.velviria.feelsowarm.base.util.KeyboardUtils;
import com.velviria.feelsowarm.base.util.SoftInputUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.base.view.MessageDialog;
import com.velviria.feelsowarm.base.view.StateLayoutHelper;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.listen.R;
import com.velviria.feelsowarm.listen.adapter.GuestAdapter;
import com.velviria.feelsowarm.listen.bean.GuestModel;
import com.velviria.feelsowarm.listen.bean.invite.InviteGuestModel;
import com.velviria.feelsowarm.listen.request.FollowHelper;
import com.velviria.feelsowarm.listen.ui.NormalDisplayActivity;
import com.velviria.feelsowarm.service.route.RouteHelper;
import com.velviria.feelsowarm.service.user.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.model.StringPair;
import oms.mmc.permissionshelper.callback.PermissionCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：开播页面
 */
public class StartLiveFragment extends BaseWarmFeelingFragment implements View.OnFocusChangeListener, View.OnTouchListener, GuestAdapter.IOnItemClickListener {
    private TextView titleView;
    private TextView timeView;
    private EditText noticeEdit;
    private EditText themeEdit;
    private View closeView;
    private View editView;
    private ImageView avatarView;
    private RecyclerView guestRecycler;
    private GuestAdapter guestAdapter;
    private Button beginButton;
    private View tagView;
    private TagFlowLayout tagLayout;
    private TagAdapter<String> tagAdapter;
    private View scrollView;

    /**
     * Collects the values sent to createLive; created in onCreate and filled from the upload
     * callback and the begin handler.
     */
    private LiveModel liveModel;
    /**
     * Logged-in user from UserService; may be null, in which case no avatar loads and the begin
     * handler has no cover fallback.
     */
    private UserInfo userInfo;

    /**
     * Guest entries shown by guestAdapter, which holds this same list, so changes are made in
     * place and followed by a notify call.
     */
    private List<GuestModel> guests = new ArrayList<>();
    /**
     * Chooses the wording of the failure dialog and whether completion events are posted after
     * createLive succeeds; it is not reassigned in this class.
     */
    private boolean isCreating = true;
    /**
     * Selected tag names, shared with tagAdapter; the add-tag view is hidden while 3 or more are
     * held.
     */
    private List<String> tags = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.listen_start_live;
    }

    @Override
    protected void initData() {
        // Relies on initViews having bound the views and on liveModel having been created in
        // onCreate.
        hideKeyboard();
        loadUserAvatar();
        initGuestList();
        initTagFlow();
    }

    private void loadUserAvatar() {
        // Looks up UserService through the router by its simple class name.
        userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(getActivity());
        if (userInfo == null) {
            // With no user a dialog is shown and avatarView keeps whatever the layout gives it.
            new MessageDialog(getActivity()).setMessage("请先登录").show();
        } else {
            RequestOptions options = new RequestOptions()
                    .b(R.drawable.base_default_user)
                    .a(R.drawable.base_default_user)
                    .e()
                    .c(false)
                    .diskCacheStrategy(DiskCacheStrategy.a);

            Glide.with(getActivity())
                    .load(userInfo.getAvatar())
                    .apply(options)
                    .into(avatarView);
        }
    }

    private void initTagFlow() {
        tagAdapter = new TagAdapter<String>(tags) {

            @Override
            public View getView(FlowLayout parent, int position, String str) {
                // Each tag chip gets a close icon on its right; setCompoundDrawables uses the
                // drawable's own bounds, so setBounds (23 by 23 pixels) is needed for the icon to
                // show.
                TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.listen_tag_item, tagLayout, false);
                Drawable rightDrawable = getResources().getDrawable(R.drawable.base_close_white);
                rightDrawable.setBounds(0, 0, 23, 23);
                tv.setCompoundDrawables(null, null, rightDrawable, null);
                tv.setText(str);
                return tv;
            }
        };
        tagLayout.setAdapter(tagAdapter);

        // Tapping a chip removes that tag; dropping below 3 brings back the add-tag view so
        // another can be chosen. Returning true marks the click as handled.
        tagLayout.setOnTagClickListener((view, position, parent) -> {
            tags.remove(position);
            tagAdapter.notifyDataChanged();
            if (tags.size() < 3) {
                tagView.setVisibility(View.VISIBLE);
            }
            return true;
        });
    }

    private void initGuestList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        guestRecycler.setLayoutManager(layoutManager);
        guestRecycler.setHasFixedSize(true);

        // The placeholder is added before the adapter is built, so the very first binding already
        // contains it.
        fillPlaceholderGuest();
        guestAdapter = new GuestAdapter(guests);
        guestAdapter.setOnItemClickListener(this);
        guestRecycler.setAdapter(guestAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets pan mode on the host window before super.onCreate, so the keyboard pans the layout
        // instead of resizing it. The cast below requires the host to be a NormalDisplayActivity.
        Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        StateLayoutHelper stateLayoutHelper = ((NormalDisplayActivity) getActivity()).getStateLayoutHelper();
        if (stateLayoutHelper != null) {
            stateLayoutHelper.setVisible(false);
        }
        liveModel = new LiveModel();

        // Registered here and unregistered in onDestroy; the subscriber methods below run on the
        // main thread, so they may touch views directly.
        EventBusHelper.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(MessageEvent event) {
        if (event.getAction() instanceof String && event.getAction().equals("SelectedTagCallback")) {
            if (event.getData() instanceof List) {
                List<String> tagList = (List<String>) event.getData();
                tags.clear();
                tags.addAll(tagList);

                tagLayout.setVisibility(View.VISIBLE);
                tagAdapter.notifyDataChanged();

                if (tags.size() >= 3) {
                    tagView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGuestList(List<InviteGuestModel.ListBean> list) {
        if (list != null && list.size() > 0) {
            guests.clear();
        }

        for (InviteGuestModel.ListBean bean : list) {
            GuestModel guestModel = new GuestModel();
            guestModel.setAvatar(bean.getAvatar());
            guestModel.setIsFollow(bean.getIs_followed());
            guestModel.setSignature(bean.getSignature());
            guestModel.setUserId(bean.getUser_id());
            guestModel.setUserName(bean.getUser_name());

            guests.add(guestModel);
        }

        fillPlaceholderGuest();
        guestAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one placeholder entry with id "00000" while fewer than 8 entries exist and none is
     * present. Example: 7 real guests gain a placeholder as the eighth entry; with 8 real guests
     * none is added. The scan calls getUserId().equals, so every entry needs a non-null id.
     */
    private void fillPlaceholderGuest() {
        if (guests.size() < 8) {
            boolean isFill = false;
            for (GuestModel guestModel : guests) {
                if (guestModel.getUserId().equals("00000")) {
                    isFill = true;
                }
            }

            if (!isFill) {
                GuestModel guestModel = new GuestModel();
                guestModel.setUserId("00000");
                guests.add(guestModel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        titleView = (TextView) findView(R.id.listen_start_title);

        timeView = (TextView) findView(R.id.listen_start_time);
        timeView.setOnClickListener(this);
        // Puts the right-arrow icon on the time field at start.
        setTimeDrawable(true);

        editView = findView(R.id.listen_start_edit);
        editView.setOnClickListener(this);

        noticeEdit = (EditText) findView(R.id.listen_start_notice);
        noticeEdit.setOnTouchListener(this);
        noticeEdit.setOnFocusChangeListener(this);

        themeEdit = (EditText) findView(R.id.listen_start_theme);
        themeEdit.setOnFocusChangeListener(this);

        closeView = findView(R.id.listen_start_close);
        closeView.setOnClickListener(this);

        avatarView = (ImageView) findView(R.id.listen_start_img);

        guestRecycler = (RecyclerView) findView(R.id.listen_start_person_list);

        beginButton = (Button) findView(R.id.listen_start_begin);
        beginButton.setOnClickListener(this);

        tagView = findView(R.id.listen_start_tag);
        tagView.setOnClickListener(this);
        tagLayout = (TagFlowLayout) findView(R.id.listen_start_tag_layout);
        tagLayout.setVisibility(View.GONE);

        scrollView = findView(R.id.listen_start_scroll);
        scrollView.setOnTouchListener(this);
    }

    private void hideKeyboard() {
        SoftInputUtils.hideSoftInput(getActivity());
        SoftInputUtils.hideSoftInputFrom(getActivity(), titleView);
    }

    private void setTimeDrawable(boolean isRight) {
        Drawable drawable = null;
        if (isRight) {
            drawable = getResources().getDrawable(R.drawable.listen_right_white);
            // Bounds run from (0, 3) to 6 by 8 dp converted to pixels; passing false leaves the
            // drawable null, which removes the icon.
            drawable.setBounds(0, 3, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(6f),
                    com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(8f));
        }
        timeView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == closeView) {
            Objects.requireNonNull(getActivity()).finish();
        } else if (view == timeView) {
            // 点击时间不做处理
        } else if (view == editView) {
            checkStoragePermission();
        } else if (view == beginButton) {
            // The cover falls back to the user's avatar when no upload has set one.
            if (TextUtils.isEmpty(liveModel.getImageUrl())) {
                if (userInfo != null) {
                    liveModel.setImageUrl(userInfo.getAvatar());
                }
            }
            // Each check stops at the first failure with a toast: theme, then notice, then at
            // least one tag. Theme and notice are stored trimmed.
            if (TextUtils.isEmpty(themeEdit.getText().toString().trim())) {
                showToast("请填写直播的主题");
            } else {
                liveModel.setTheme(themeEdit.getText().toString().trim());
                if (TextUtils.isEmpty(noticeEdit.getText().toString().trim())) {
                    showToast("请填写直播公告");
                } else {
                    liveModel.setAnnouncement(noticeEdit.getText().toString().trim());
                    if (TextUtils.isEmpty(liveModel.getLiveAt())) {
                        // An unset start time is sent as "0".
                        liveModel.setLiveAt("0");
                    }
                    if (tags == null || tags.size() == 0) {
                        ToastUtils.getInstance().show(getActivity(), "请输入标签");
                    } else {
                        liveModel.setTag(tags);

                        // Joins the real guest ids with "_", skipping the placeholder; the first
                        // id goes in bare because the builder is still empty. Example: ids "12",
                        // "00000", "34" give "12_34"; a list holding only the placeholder gives an
                        // empty string.
                        StringBuilder guestBuilder = new StringBuilder();
                        for (int i = 0; i < guests.size(); i++) {
                            GuestModel guest = guests.get(i);
                            if (!guest.getUserId().equals("00000")) {
                                if (guests != null && guestBuilder.length() == 0) {
                                    guestBuilder.append(guest.getUserId());
                                } else if (guest != null) {
                                    guestBuilder.append("_").append(guest.getUserId());
                                }
                            }
                        }

                        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                        loadingDialog.show();

                        // The loading dialog is dismissed first in both outcomes. On error a
                        // dialog shows the server message; on success with isCreating set, two
                        // events go out, one valued "dismiss_back_dialog" and one carrying
                        // statusModel with code 1112, before the activity closes.
                        FollowHelper.createLive(getContext(), liveModel, guestBuilder.toString(), false, StartLiveFragment.class.getSimpleName(), statusModel -> {
                            loadingDialog.dismiss();
                            if (statusModel.isRequestError()) {
                                oms.mmc.util.LogUtil.d("test", "发布预告出错,msg => " + statusModel.getMsg());

                                MessageDialog messageDialog = new MessageDialog(getActivity());
                                if (isCreating) {
                                    messageDialog.setMessage("创建直播间失败,原因：" + statusModel.getMsg()).show();
                                } else {
                                    messageDialog.setMessage("发布预告失败,原因：" + statusModel.getMsg()).show();
                                }
                            } else {
                                oms.mmc.util.LogUtil.d("test", "发布预告成功 => type : " + statusModel.getType());

                                if (isCreating) {
                                    MessageEvent backDialogDismissEvent = new MessageEvent();
                                    backDialogDismissEvent.setSender(this);
                                    backDialogDismissEvent.setValue((Object) "dismiss_back_dialog");
                                    EventBusHelper.post(backDialogDismissEvent);

                                    MessageEvent event = new MessageEvent();
                                    event.setSender(this);
                                    event.setValue(statusModel);
                                    event.setCode(1112);
                                    EventBusHelper.post(event);
                                }
                                getActivity().finish();
                            }
                        });
                    }
                }
            }
        } else if (view == tagView) {
            // Opens the tag selector with a limit of 3 and the current tags; its reply comes back
            // through onReceiveMessage.
            RouteHelper.openTagSelector(getActivity(), 3, true, (ArrayList<String>) tags);
        }
    }

    /**
     * 检查存储权限
     */
    private void checkStoragePermission() {
        // Only write access is checked, but both read and write are requested; a grant opens the
        // picker, a final denial shows a dialog.
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getContext()), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            StringPair[] permissionItems = new StringPair[1];
            permissionItems[0] = new StringPair(getActivity(), R.string.listen_permission_storage_name, R.string.listen_permission_storage_desc);

            PermissionHelper.requestPermissions(this, new PermissionCallback(getActivity(), permissionItems) {

                @Override
                public void onFinalDeniedAfter(List<String> permissions) {
                    new MessageDialog(StartLiveFragment.this.getActivity()).setMessage("没有相关权限").show();
                }

                @Override
                public void onGranted() {
                    openPicker();
                }
            }, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            openPicker();
        }
    }

    private void openPicker() {
        PictureSelectorHelper.create(this).a(com.luck.picture.lib.config.PictureMimeType.ofImage()).e(3).j(true).i(false).a(true).h(true).b(true)
                .e(false).f(true).f(500).a(1.0F, 1.0F).a(500, 500).d(true).k(false).b(1).g(188);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While the notice box can scroll, the parent is told not to intercept, so a drag scrolls
        // the text instead of the page; the lock is released on ACTION_UP. A press on the scroll
        // area hides the keyboard and clears both fields' focus, which restores their hints via
        // onFocusChange. Returning false lets normal touch handling continue.
        if (view == noticeEdit && isEditScrollable(noticeEdit)) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (view == scrollView && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(noticeEdit);

            noticeEdit.clearFocus();
            themeEdit.clearFocus();
        }
        return false;
    }

    /**
     * Compares the text layout's height with the visible height inside the compound padding.
     * Example: layout 300 and view 200 with 20 padding give 180 visible and a difference of 120;
     * at scrollY 0 the check 0 < 119 holds, so it is scrollable. Content shorter than the view
     * gives a negative difference and false at scrollY 0.
     */
    private boolean isEditScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollerRange = editText.getLayout().getHeight();
        int scrollerOffset = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDiff = scrollerRange - scrollerOffset;
        if (scrollDiff == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollDiff - 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 188 with RESULT_OK is handled. For each item the cropped path is used
        // when cropped and not compressed, the compressed path when cropped and compressed, and
        // the original path otherwise; every item is uploaded separately.
        if (requestCode == 188 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                List<LocalMedia> mediaList = com.velviria.feelsowarm.base.pictureselector.PictureSelectorHelper.obtainMultipleResult(data);
                for (LocalMedia media : mediaList) {
                    if (media.isCut() && !media.isCompressed()) {
                        uploadCover(media.getCutPath());
                    } else if (media.isCut() && media.isCompressed()) {
                        uploadCover(media.getCompressPath());
                    } else {
                        uploadCover(media.getPath());
                    }
                }
            }
        }
    }

    private void uploadCover(final String path) {
        // An empty path does nothing. On success the local file is decoded for preview and the
        // returned URL becomes the cover; a decode failure is caught, so the URL is still stored.
        // A failed upload leaves the previous cover URL in place and shows a toast.
        if (!TextUtils.isEmpty(path)) {
            LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            com.velviria.feelsowarm.base.http.UploadHelper.uploadImage(getContext(), path, StartLiveFragment.class.getSimpleName(), uploadCallbackModel -> {
                loadingDialog.dismiss();
                if (uploadCallbackModel != null && (!TextUtils.isEmpty(uploadCallbackModel.getUrl()))) {
                    try {
                        Bitmap bm = BitmapFactory.decodeFile(path);
                        if (null != bm) {
                            avatarView.setImageBitmap(bm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    liveModel.setImageUrl(uploadCallbackModel.getUrl());
                } else {
                    showToast("封面上传出错，请重试");
                }
            });
        }
    }

    @Override
    public void onItemClick(View view, boolean isAdd, int position) {
        if (!isAdd) {
            ArrayList<String> guestList = new ArrayList<>();
            for (GuestModel guestModel : guests) {
                guestList.add(guestModel.getUserId());
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("data", guestList);

            RouteHelper.openFragment(getActivity(), InviteGuestFragment.class, bundle);
        } else {
            if (guests != null && position >= 0 && position < guests.size()) {
                guests.remove(guests.get(position));
                guestAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean isFocus) {
        if (view == noticeEdit) {
            if (isFocus) {
                noticeEdit.setHint("");
            } else {
                noticeEdit.setHint("请输入公告");
            }
        } else if (view == themeEdit) {
            if (isFocus) {
                themeEdit.setHint("");
            } else {
                themeEdit.setHint("请输入直播主题");
            }
        }
    }
}
