/*
 * Share-preview screen that fills a card from the UserInfo passed in the launch intent, refreshes
 * the remaining-day count from the server, and draws a QR code for an H5 URL built from the user
 * id on a background thread. Save and share both snapshot the card view into a bitmap while a
 * loading dialog is shown. Saving hands the bitmap to ImageUtils to write asynchronously. Sharing
 * compresses it to a PNG file and opens the share service's dialog with that file's path. The
 * latest snapshot is kept in shareBitmap and recycled in onDestroy.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.http.HttpBaseModel;
import com.velviria.feelsowarm.base.http.UserHttpRequest;
import com.velviria.feelsowarm.base.util.HttpApi;
import com.velviria.feelsowarm.base.util.ImageCompressUtil;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUtils;
import com.velviria.feelsowarm.base.util.QrCodeUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.LoadingDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.share.ShareService;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executor;

import oms.mmc.util.DensityUtils;

public class MineSharePreviewActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
    private UserInfo userInfo;
    /**
     * Latest card snapshot, set by captureView and recycled in onDestroy.
     */
    private Bitmap shareBitmap;
    /**
     * A new dialog is created for each save or share tap.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 跳转分享预览界面
     */
    public static void launch(Activity activity, UserInfo userInfo) {
        // UserInfo travels as the "data" extra, and initViews reads it back with
        // getSerializableExtra.
        Intent intent = new Intent(activity, MineSharePreviewActivity.class);
        intent.putExtra("data", userInfo);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_mine_share_preview;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Every line below reads from this object, so the screen depends on launch having put the
        // "data" extra.
        userInfo = (UserInfo) intent.getSerializableExtra("data");

        // The request runs asynchronously: the intent's remaining days fill the tips view first,
        // and the callback overwrites them only on success.
        loadUserInfo();

        ((TextView) findViewById(R.id.mine_activity_mine_share_preview_user_name)).setText(userInfo.getUser_name());
        ((TextView) findViewById(R.id.mine_activity_mine_share_preview_warm_number)).setText(String.format(Locale.CHINA, "暖流号：%s", userInfo.getWf_id()));

        TextView desView = findViewById(R.id.mine_activity_mine_share_preview_user_des);

        desView.setText(userInfo.getDescription());

        TextView tipsView = findViewById(R.id.mine_activity_mine_share_preview_user_tips);

        // A fixed Locale.CHINA keeps the digit formatting independent of the device locale.
        tipsView.setText(String.format(Locale.CHINA, "%d", userInfo.getRemainDay()));

        ImageView userPicView = findViewById(R.id.mine_activity_mine_share_preview_user_pic);
        ImageLoadUtils.loadUserCircle(userPicView, userInfo.getAvatar());

        fetchQrCodeInBackground();
    }

    private void fetchQrCodeInBackground() {

        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(this::fetchQrCode);
    }

    private void fetchQrCode() {
        // 执行耗时任务
        String url = HttpApi.getH5Url("/personal/" + userInfo.getId());
        // 65 dp converted to pixels, for example 195 px at density 3, is used as both sides of the
        // square code.
        int sideLen = DensityUtils.dip2px(this, 65.0F);
        Bitmap bitmap = QrCodeUtils.encodeQrCode(url, sideLen, sideLen);
        // On a null result the QR image view keeps whatever the layout gave it.
        if (bitmap == null) {
            return;
        }
        runOnUiThread(() -> showQrCode(bitmap));
    }

    private void showQrCode(Bitmap bitmap) {
        // 执行 UI 更新
        ImageView qrCodeView = findViewById(R.id.mine_activity_mine_share_preview_user_qrcode);
        qrCodeView.setImageBitmap(bitmap);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareBitmap != null) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
    }

    @Override
    protected void initData() {

    }

    private void loadUserInfo() {
        UserHttpRequest.requestUserInfo(getActivity(), getTagName(), userInfo.getId(), 1, userInfoResult -> {
            // A missing result counts as an error, so the tips view changes only for a present,
            // non-error model; remainDay falls back to 0 only if the mapping yields no value.
            boolean isError = userInfoResult
                    .map(HttpBaseModel::isRequestError)
                    .orElseGet(() -> true);
            if (isError) {
                return;
            }
            int remainDay = userInfoResult
                    .map(UserInfo::getRemainDay)
                    .orElseGet(() -> 0);

            TextView tipsView = findViewById(R.id.mine_activity_mine_share_preview_user_tips);
            tipsView.setText(String.format(Locale.CHINA, "%d", remainDay));
        });
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.mine_activity_mine_share_preview_back) {                   //取消
            finish();
        } else if (id == R.id.mine_activity_mine_share_preview_save_pic) {        // 保存本地
            showCaptureDialog(false);

        } else if (id == R.id.mine_activity_mine_share_preview_share) {          //分享
            showCaptureDialog(true);
        }
    }

    /**
     * The dialog is shown on the UI thread before capture moves to the pool; it is closed by
     * onSaveFinished on save or by compressAndSave on share.
     */
    private void showCaptureDialog(boolean share) {
        loadingDialog = new LoadingDialog(this.getActivity());
        loadingDialog.show();
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(() -> captureView(share));
    }

    private void captureView(boolean share) {
        View targetView = findViewById(R.id.mine_activity_mine_share_preview);
        // The bitmap matches the view's current size at 4 bytes per pixel, so 1080×1600 takes
        // about 6.9 MB; a view not yet laid out has zero size, and createBitmap throws on that.
        Bitmap b = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        targetView.draw(c);
        shareBitmap = b;
        handleCapturedBitmap(share);
    }

    private void handleCapturedBitmap(boolean shouldShare) {
        // Share compresses on yet another pool task; save passes the bitmap to ImageUtils, which
        // calls onSaveFinished when it is done.
        if (shouldShare) {
            // 执行耗时操作: 压缩图片
            compressInBackground(shareBitmap);
        } else {
            // 执行异步任务: 图片写入本地
            ImageUtils.saveBitmapAsync(this, shareBitmap, this::onSaveFinished);
        }
    }

    private void onSaveFinished(Boolean nothing) {
        // Closes the dialog whatever Boolean the save reports.
        loadingDialog.dismiss();
    }

    private void compressInBackground(Bitmap origin) {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(() -> compressAndSave(origin));
    }

    private void compressAndSave(Bitmap origin) {
        File imageFile;
        try {
            // PNG is lossless, so the quality value of 100 does not change the output.
            imageFile = ImageCompressUtil.create()
                    .setBitmap(origin)
                    .setQuality(100)
                    .setOutputType(0)
                    .setFormat(Bitmap.CompressFormat.PNG)
                    .compress(this);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.getInstance().show(this, R.string.pic_parse_fail_no_share);
            return;
        } finally {
            // The finally block queues the dismissal on both paths; on success it is queued before
            // shareFile, so the loading dialog closes before the share dialog opens.
            runOnUiThread(this::dismissLoadingDialog);
        }
        runOnUiThread(() -> shareFile(imageFile));
    }

    private void dismissLoadingDialog() {
        // No-op when no capture has created the dialog yet or it is already closed.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
    }

    private void shareFile(File file) {
        // 通过分享服务弹出分享框
        ShareService shareService = (ShareService) Router.getInstance().getService(ShareService.class.getSimpleName());
        shareService.showShareDialog(getSupportFragmentManager(), file.getAbsolutePath());
    }
}
