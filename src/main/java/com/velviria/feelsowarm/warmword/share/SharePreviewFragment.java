/*
 * Turns a warm-word card into a share poster and hands the image to a share dialog. initData reads
 * the serialized card from the fragment arguments. bindCard then switches between the talent
 * layout and the ordinary user layout, chooses one of three gradient reason labels, and starts QR
 * code generation on a pool thread. On share, the card backgrounds are flattened and both sections
 * are drawn into one bitmap on the main thread while a pool thread waits. That thread saves and
 * compresses the image, and the main-thread handler restores the backgrounds and reports errors.
 */
package com.velviria.feelsowarm.warmword.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.alert.TipDialog;
import com.velviria.feelsowarm.base.bean.AccompanyInfoModel;
import com.velviria.feelsowarm.base.bean.DetailModel.PublicItemBaseModel;
import com.velviria.feelsowarm.base.bean.WarmCardModel;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.AccompanyTagUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.FileUtils;
import com.velviria.feelsowarm.base.util.ImageCompressUtil;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUtils;
import com.velviria.feelsowarm.base.util.QrCodeUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.AccompanyTagsView;
import com.velviria.feelsowarm.base.view.LinearGradientTextView;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.base.view.MultiTagsView;
import com.velviria.feelsowarm.service.share.ShareService;
import com.velviria.feelsowarm.warmword.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharePreviewFragment extends BaseWarmFeelingFragment {

    private ImageView userAvatarView;
    private ImageView userInforImage;
    private ImageView ecodeImage;
    private TextView userNickname;
    private TextView userLevelText;
    private TextView reasonText;

    private ImageView talentImage;
    private ImageView talentAvatarView;
    private TextView talentNickname;
    private TextView talentLevelText;
    private AccompanyTagsView accompanyTagsView;

    private TextView roleText;
    private LinearGradientTextView leftReasonText;
    private LinearGradientTextView topReasonText;
    private LinearGradientTextView rightReasonText;
    private View shareButton;
    private View backButton;
    private View cardView;
    private View cardTopView;
    private View bottomLayout;


    private WarmCardModel.WarmCardListBean cardModel;
    /**
     * Pool threads reach the views through this main-looper handler. Message 1 with "reset"
     * restores the drawables that shareCard replaced. Message 2 with "err" shows an error dialog
     * whose button finishes the host activity.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && msg.obj instanceof String) {
                if (msg.obj.equals("reset")) {
                    cardTopView.setBackgroundResource(R.drawable.warmword_item_bg);
                    bottomLayout.setBackgroundResource(R.drawable.warmword_item_bg_gray);
                }
            } else if (msg.what == 2) {
                if (msg.obj instanceof String) {
                    if (msg.obj.equals("err")) {
                        TipDialog.create(getActivity()).setContentText("生成图片出错").setOnButtonClickListener(this::finishHostActivity).show();
                    }
                }
            }
        }

        // The signature matches the dialog's button listener. Both parameters are ignored, so the
        // host finishes whichever button is pressed.
        private void finishHostActivity(View view, boolean isOk) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment registers here and unregisters in onDestroy, so onEvent can receive the
        // share callback for the fragment's whole lifetime.
        EventBusUtils.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.warmword_share_main;
    }

    @Override
    public boolean usesBaseLayout() {
        return false;
    }

    @Override
    protected void initData() {
        StatusBarUtil.setTranslucent(getActivity(), true);
        StatusBarUtil.fitStatusBar(getActivity(), findView(R.id.warm_word_share_container));
        Bundle arguments = getArguments();
        // With no arguments, a failure toast is shown and nothing is bound. A null card under
        // "ext_data" returns without a toast, and no QR code is made because only bindCard starts
        // its generation.
        if(arguments == null){
            showOpenFailToast();
            return;
        }
        cardModel = (WarmCardModel.WarmCardListBean) arguments.getSerializable("ext_data");
        if (cardModel == null) {
            return;
        }
        bindCard(cardModel);
    }
    private void showOpenFailToast(){
        ToastUtils.getInstance().show(R.string.open_page_fail);
    }

    /**
     * Every view field is dereferenced here, so initViews must already have found them.
     */
    private void bindCard(WarmCardModel.WarmCardListBean cardModel) {
        WarmCardModel.WarmCardListBean.UserInfoBean userInfoBean =  cardModel.getUserInfo();

        // Talent cards hide the ordinary user block and show the talent block, and the else branch
        // does the reverse. Each branch sets the visibility of both groups, so the result does not
        // depend on the layout defaults.
        if (cardModel.isTalentCard()) {
            userInforImage.setVisibility(View.GONE);
            userAvatarView.setVisibility(View.GONE);
            userNickname.setVisibility(View.GONE);
            userLevelText.setVisibility(View.GONE);
            reasonText.setVisibility(View.GONE);
            talentImage.setVisibility(View.VISIBLE);
            talentAvatarView.setVisibility(View.VISIBLE);
            talentNickname.setVisibility(View.VISIBLE);
            talentLevelText.setVisibility(View.VISIBLE);
            accompanyTagsView.setVisibility(View.VISIBLE);

            // When user info is missing, the talent name, avatar, level and role label keep their
            // layout state. The tag view also stays visible from the line above.
            if (userInfoBean != null) {
                talentNickname.setText(userInfoBean.getUser_name());
                ImageLoadUtils.loadUserCircle(talentAvatarView, userInfoBean.getAvatar());
                talentLevelText.setText("达人LV" + userInfoBean.getLevel());

                boolean isAccompany = userInfoBean.isAccompany();
                roleText.setVisibility(View.VISIBLE);
                // The role text, text colour and background colour are all chosen from the same
                // isAccompany flag. An accompany user gets the first value of each pair, and any
                // other user gets the second.
                roleText.setText(isAccompany ? "暖流甄选陪伴师" : "暖流甄选主播");
                roleText.setTextColor(Color.parseColor(isAccompany ? "#D7FF19" : "#95FF92"));
                roleText.setBackgroundColor(Color.parseColor(isAccompany ? "#F61A5A" : "#E500BE"));

                AccompanyInfoModel accompanyInfoModel = userInfoBean.getAccompany_info();
                // Tags are built only when a teacher classification exists. Otherwise the tag view
                // is hidden again, even though it was just made visible above.
                if (accompanyInfoModel != null && accompanyInfoModel.getTeacherClassify() != null) {
                    List<MultiTagsView.Tag> myTryTags = AccompanyTagUtils.buildTags("",-2, accompanyInfoModel.getTeacherClassify(), accompanyInfoModel.getCity());
                    accompanyTagsView.setItems(myTryTags);
                    accompanyTagsView.setVisibility(View.VISIBLE);
                } else {
                    accompanyTagsView.setVisibility(View.GONE);
                }

            }
            ImageLoadUtils.loadRounded(talentImage, cardModel.getImg(), 6);
        } else {
            userInforImage.setVisibility(View.VISIBLE);
            userAvatarView.setVisibility(View.VISIBLE);
            userNickname.setVisibility(View.VISIBLE);
            userLevelText.setVisibility(View.VISIBLE);
            reasonText.setVisibility(View.VISIBLE);
            talentImage.setVisibility(View.GONE);
            talentAvatarView.setVisibility(View.GONE);
            talentNickname.setVisibility(View.GONE);
            talentLevelText.setVisibility(View.GONE);
            accompanyTagsView.setVisibility(View.GONE);

            if (userInfoBean != null) {
                userNickname.setText(userInfoBean.getUser_name());
                ImageLoadUtils.loadUserCircle(userAvatarView, userInfoBean.getAvatar());
                userLevelText.setText("达人LV" + userInfoBean.getLevel());
            }
            ImageLoadUtils.loadRounded(userInforImage, cardModel.getImg(), 6);
            reasonText.setText(cardModel.getReason());
        }

        // For "left", "right" or "top", exactly one gradient label gets the reason and is shown.
        // Any other style hides all three labels.
        switch (cardModel.getReasonStyle()) {
            case "left":
                this.leftReasonText.setText(TextUtils.isEmpty(cardModel.getReason()) ? "" : cardModel.getReason());
                leftReasonText.setVisibility(View.VISIBLE);
                rightReasonText.setVisibility(View.GONE);
                topReasonText.setVisibility(View.GONE);
                break;
            case "right":
                this.rightReasonText.setText(TextUtils.isEmpty(cardModel.getReason()) ? "" : cardModel.getReason());
                leftReasonText.setVisibility(View.GONE);
                rightReasonText.setVisibility(View.VISIBLE);
                topReasonText.setVisibility(View.GONE);
                break;
            case "top":
                this.topReasonText.setText(TextUtils.isEmpty(cardModel.getReason()) ? "" : cardModel.getReason());
                leftReasonText.setVisibility(View.GONE);
                rightReasonText.setVisibility(View.GONE);
                topReasonText.setVisibility(View.VISIBLE);
                break;
            default:
                leftReasonText.setVisibility(View.GONE);
                rightReasonText.setVisibility(View.GONE);
                topReasonText.setVisibility(View.GONE);
                break;
        }

        // This check runs after the switch, so an empty reason hides every label even when a style
        // was chosen. For example, style "top" with reason "" ends with no label visible.
        if (TextUtils.isEmpty(cardModel.getReason())) {
            leftReasonText.setVisibility(View.GONE);
            rightReasonText.setVisibility(View.GONE);
            topReasonText.setVisibility(View.GONE);
        }

        // QR generation is started only after all the card content is bound.
        generateQrCodeInBackground();
    }

    @Override
    protected void initViews(View view) {

        backButton = findView(R.id.warm_word_back);
        backButton.setOnClickListener(this);
        userAvatarView = (ImageView) findView(R.id.user_image);
        userInforImage = (ImageView) findView(R.id.user_infor_image);
        ecodeImage = (ImageView) findView(R.id.warm_word_ecode);
        userNickname = (TextView) findView(R.id.user_nickname);
        reasonText = (TextView) findView(R.id.warmword_list_item_text);
        userLevelText = (TextView) findView(R.id.user_level_tv);

        talentImage = (ImageView) findView(R.id.talent_image);

        talentAvatarView = (ImageView) findView(R.id.talent_avatar);
        talentNickname = (TextView) findView(R.id.talent_nickname);
        talentLevelText = (TextView) findView(R.id.talent_level_tv);
        accompanyTagsView = (AccompanyTagsView) findView(R.id.accompany_tags_view);

        roleText = (TextView) findView(R.id.role_tv);
        leftReasonText = (LinearGradientTextView) findView(R.id.left_reason_tv);
        rightReasonText = (LinearGradientTextView) findView(R.id.right_reason_tv);
        topReasonText = (LinearGradientTextView) findView(R.id.top_reason_tv);

        // Each position has its own fixed colour list. The first argument is true only for the top
        // label.
        leftReasonText.setGradientColors(false, new String[]{"#FF0C36", "#FF03D6", "#0475FF", "#00D63D"});
        rightReasonText.setGradientColors(false, new String[]{"#FF1F00", "#F6B000", "#00D1CC"});
        topReasonText.setGradientColors(true, new String[]{"#C500E5", "#2E89F7", "#92E500"});

        shareButton = findView(R.id.warmword_share_btn);
        shareButton.setOnClickListener(this);

        cardView = findView(R.id.warm_word_card);
        cardTopView = findView(R.id.warm_word_card_top);
        bottomLayout = findView(R.id.warm_word_bottom_layout);
    }

    /**
     * The handler runs on the main thread. Only a message whose data is the string
     * "share_call_back" closes the host activity, and passing 0 for both animations gives no exit
     * transition.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (message.getData() instanceof String && message.getData().equals("share_call_back")) {
            getActivity().finish();
            getActivity().overridePendingTransition(0,0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the two listeners set in initViews. The
        // share button always passes true, which takes the share-dialog path in renderAndShare.
        if (v == backButton) {
            getActivity().finish();
        } else if (v == shareButton) {
            shareCard(true);
        }
    }

    private void generateQrCodeInBackground() {
        // The QR bitmap is encoded on the AsyncTask thread pool rather than on the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> generateQrCode());
    }

    private void generateQrCode() {
        // The fixed link is encoded at 50 dp square, converted to pixels. A null result just
        // leaves the QR image empty.
        Bitmap qrCodeBitmap = QrCodeUtils.encodeQrCodeWithColor("http://a.app.qq.com/o/simple.jsp?pkgname=com.velviria.feelsowarm", DensityUtil.dp2px(50), DensityUtil.dp2px(50), 0);
        if (qrCodeBitmap == null) return;

        // View.post hands the bitmap back to the main thread, where setting the image is allowed.
        ecodeImage.post(() -> showQrCode(qrCodeBitmap));
    }

    private void showQrCode(Bitmap bitmap) {
        ecodeImage.setImageBitmap(bitmap);
    }

    /**
     * The drawable backgrounds are replaced with flat colours before capture, so the saved poster
     * uses those colours. renderAndShare later sends the handler's reset message, which restores
     * the drawables whether the capture succeeded or failed.
     */
    private void shareCard(boolean isSaveToAlbum) {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        cardTopView.setBackgroundColor(Color.WHITE);
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.base_common_color9));
        // Rendering, saving and compressing all run on a pool thread. The loading dialog is passed
        // in so that thread can dismiss it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> renderAndShare(loadingDialog, isSaveToAlbum));
    }

    /**
     * This method must run off the main thread. capture.get() blocks until the handler runs the
     * task on the main looper, so a call from the main thread would wait forever.
     */
    private void renderAndShare(LoadingDialog loadingDialog, boolean isSaveToAlbum) {
        // The views are drawn on the main thread; this thread waits for the combined bitmap.
        FutureTask<Bitmap> capture = new FutureTask<>(() -> {
            // The bitmap takes the top view's width and the combined height of both sections. For
            // example, a 1080x1400 top and a 1080x300 bottom give 1080x1700. If either dimension
            // is zero, createBitmap throws, and get() below reports that as a failure.
            Bitmap cardTopBitmap = Bitmap.createBitmap(cardTopView.getWidth(), cardTopView.getHeight() + bottomLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cardTopCanvas = new Canvas(cardTopBitmap);
            cardTopView.draw(cardTopCanvas);

            Bitmap bottomLayoutBitmap = Bitmap.createBitmap(bottomLayout.getWidth(), bottomLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bottomLayoutCanvas = new Canvas(bottomLayoutBitmap);
            bottomLayout.draw(bottomLayoutCanvas);

            // The bottom section is drawn at a y equal to the top view's height, directly beneath
            // it. Its own bitmap is then recycled, because only the combined one is kept.
            cardTopCanvas.drawBitmap(bottomLayoutBitmap, 0, cardTopView.getHeight(), null);

            if (!bottomLayoutBitmap.isRecycled()) bottomLayoutBitmap.recycle();
            return cardTopBitmap;
        });
        handler.post(capture);
        Bitmap cardTopBitmap;
        try {
            cardTopBitmap = capture.get();
        } catch (Exception e) {
            handler.sendMessage(handler.obtainMessage(1, "reset"));
            loadingDialog.dismiss();
            handler.sendMessage(handler.obtainMessage(2, "err"));
            return;
        }

        String imgDir = getContext().getExternalCacheDir().getPath() + File.separator + "share";
        FileUtils.deleteDirectory(imgDir, false);
        // The file name is the current time in milliseconds. A null save result skips compression
        // and leads to the error path below.
        File file = FileUtils.saveBitmap(cardTopBitmap, imgDir, System.currentTimeMillis() + ".png", 100);
        if (file != null) {
            file = ImageCompressUtil.compressFile(getActivity(), file);
        }
        // The backgrounds are restored and the loader dismissed before the file is checked, so
        // both happen whether or not saving succeeded.
        handler.sendMessage(handler.obtainMessage(1, "reset"));
        loadingDialog.dismiss();

        if (file == null) {
            handler.sendMessage(handler.obtainMessage(2, "err"));
            return;
        }

        if (isSaveToAlbum) {
            WarmCardModel.WarmCardListBean.UserInfoBean userInfoBean = cardModel.getUserInfo();
            // The user id falls back to "" when the card has no user info.
            String userId = userInfoBean == null ? "" : cardModel.getUserInfo().getId();
            // Talent cards are reported with object type 22 and ordinary cards with 4.
            final int objType = cardModel.isTalentCard() ? 22 : 4;
            // The share service is looked up through the component router by its simple class
            // name.
            ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
            // This copy is needed because file is reassigned above, and a lambda can only capture
            // effectively final locals.
            final File shareFile = file;
            // The dialog is opened on the main thread through the handler, using the path of the
            // compressed image and the card's id.
            handler.post(() -> shareService.showShareDialog(getFragmentManager(),
                    shareFile.getAbsolutePath(),
                    2,
                    new PublicItemBaseModel(objType, String.valueOf(cardModel.getId()), userId)));
        } else {
            ImageUtils.copyFileAsync(getActivity(), file);
        }
    }
}
