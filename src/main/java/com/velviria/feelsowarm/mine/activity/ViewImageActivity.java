/*
 * Full-screen viewer that loads one image from a URL, shows it with a zoom-in animation and can
 * save it to the gallery. Callers start it through the static methods, which pass the URL and a
 * download flag as extras; an empty URL opens nothing. initData binds the views and the download
 * button, and initViews reads the URL and starts the load. The loaded bitmap is kept for the save
 * path. Back, a tap on the photo or a tap outside it all play a shrink animation and then finish
 * without a transition.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUtils;
import com.velviria.feelsowarm.base.util.PermissionRequester;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;

import oms.mmc.pay.OrderAsync;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewImageActivity extends BaseWarmFeelingActivity {

    private PhotoView photoView;
    private Bitmap bitmap;
    private ProgressBar progressBar;
    private ImageButton downloadButton;
    private ColorDrawable blackBackground;
    private boolean isDownloadAllowed;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_view_image;
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    public static void startImageViewer(Activity activity, String url) {
        // Download is allowed by default.
        startImageViewerWithDownload(activity, url, true);
    }

    public static void startImageViewerWithDownload(Activity activity, String url, boolean canDownload) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ViewImageActivity.class);
        intent.putExtra("ima_uri", url);
        intent.putExtra("is_download", canDownload);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        blackBackground = new ColorDrawable(ContextCompat.getColor(this, R.color.black));
        StatusBarUtil.setImmersive(getActivity());
        String uri = getIntent().getStringExtra("ima_uri");
        // A missing or empty URL closes the screen at once.
        if (!TextUtils.isEmpty(uri)) {
            loadImage(uri);
        } else {
            finish();
        }
    }

    private void loadImage(String uri) {
        // Uses progressBar and photoView, which initData assigns; the spinner stays visible until
        // onImageLoaded runs.
        progressBar.setVisibility(View.VISIBLE);
        ImageLoadUtils.loadBitmap(this, uri, true, bitmap -> onImageLoaded(bitmap));
    }

    private void onImageLoaded(Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);
        // A null bitmap means loading failed. The spinner is hidden either way, and bitmap stays
        // null, so saving does nothing.
        if (bitmap != null) {
            this.bitmap = bitmap;
            photoView.setImageBitmap(bitmap);
            playEnterAnimation(() -> { // on animation complete
            });
        } else {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_load_img_fail);
        }
    }

    public void playEnterAnimation(Runnable onComplete) {
        // Starts from scale 0 and grows to full size over 200 ms, slowing toward the end;
        // onComplete runs when the animation ends.
        photoView.setScaleX(0);
        photoView.setScaleY(0);
        final DecelerateInterpolator interpolator = new DecelerateInterpolator();
        photoView.animate().setDuration(200).scaleX(1).scaleY(1).setInterpolator(interpolator).withEndAction(onComplete);
    }

    public void playExitAnimation(Runnable onComplete) {
        final AccelerateInterpolator interpolator = new AccelerateInterpolator();
        // Reverse of the enter animation: shrinks to 0 over 200 ms, speeding up, then runs
        // onComplete.
        photoView.animate().setDuration(200).scaleX(0).scaleY(0).setInterpolator(interpolator).withEndAction(onComplete);
    }

    @Override
    protected void initData() {
        photoView = findViewById(R.id.mine_detail_img);
        progressBar = findViewById(R.id.mine_detail_img_progress);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                onBackPressed();
            }

            public void onOutsidePhotoTap() {
                onBackPressed();
            }
        });

        downloadButton = findViewById(R.id.mine_detail_img_download);
        downloadButton.setOnClickListener(this::onDownloadClick);
        // The button is hidden unless the intent allows download; a missing extra counts as false.
        isDownloadAllowed = getIntent().getBooleanExtra("is_download", false);
        downloadButton.setVisibility(isDownloadAllowed ? View.VISIBLE : View.GONE);
    }

    private void onDownloadClick(View v) {
        saveBitmap();
    }

    private void saveBitmap() {
        // There is nothing to save until the image has loaded.
        if (bitmap == null) {
            return;
        }
        PermissionRequester.requestStoragePermission(this,
                granted -> onSaveResult(granted));
    }

    private void onSaveResult(Boolean granted) {
        // Each outcome shows a toast: saved, save failed or permission refused.
        if (granted) {
            if (ImageUtils.saveToGallery(getApplicationContext(), bitmap)) {
                ToastUtils.getInstance().show(getApplicationContext(), R.string.pic_save_success);
            } else {
                ToastUtils.getInstance().show(getApplicationContext(), R.string.pic_save_fail);
            }
        } else {
            ToastUtils.getInstance().show(getApplicationContext(), R.string.please_grant_permission);
        }
    }

    @Override
    public void onBackPressed() {
        playExitAnimation(new Runnable() {
            @Override
            public void run() {
                finish();
                // Passing 0 and 0 turns off the window transition, so the shrink animation is the
                // only exit effect.
                overridePendingTransition(0, 0);
            }
        });
    }

}
