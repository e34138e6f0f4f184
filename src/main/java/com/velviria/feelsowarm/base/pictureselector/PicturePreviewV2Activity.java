/*
 * Image preview that opens from the tapped thumbnail through an ImageWatcher. The static start
 * methods put the source ImageView, or a SparseArray of views, into PreviewHolder's static fields,
 * because views cannot travel in an intent; position, fromType and paths go in the extras. On the
 * watcher's first pre-draw the paths are parsed into Uris and shown either from the single view or
 * from the group. Stage 4 from the watcher closes the screen with no transition and clears the
 * holder. The save button stores the page on screen in the gallery once storage permission is
 * granted, and back presses are offered to the watcher first.
 */
package com.velviria.feelsowarm.base.pictureselector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.ui.imagewatcher.ImageWatcher;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUtils;
import com.velviria.feelsowarm.base.util.PermissionRequester;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.pay.OrderAsync;

public class PicturePreviewV2Activity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private int position;
    private ArrayList<String> paths;
    private ImageView saveButton;
    private String fromType;
    private ImageWatcher imageWatcher;

    /**
     * The position is the index of imageView among the array's values; SparseArray.indexOfValue
     * compares with == and returns -1 when the view is absent.
     */
    public static void start(Context context, ImageView imageView, SparseArray<ImageView> images, ArrayList<String> list, String fromType) {
        // Clears anything left from an earlier preview before storing the new views.
        PreviewHolder.reset();
        Intent starter = new Intent(context, PicturePreviewV2Activity.class);
        // indexOfValue gives a storage index in ascending key order, not a key; for example, with
        // views under keys 2 and 5, the view under key 5 yields 1.
        starter.putExtra("position", images.indexOfValue(imageView));
        starter.putExtra("fromType", fromType);
        starter.putStringArrayListExtra("paths", list);
        // These static fields keep strong references to the views until reset runs.
        PreviewHolder.images = images;
        PreviewHolder.view = imageView;
        context.startActivity(starter);
    }

    /**
     * Same as the overload above, but the caller supplies the start position directly.
     */
    public static void start(Context context, ImageView imageView, SparseArray<ImageView> images, int position, ArrayList<String> list, String fromType) {
        PreviewHolder.reset();
        Intent starter = new Intent(context, PicturePreviewV2Activity.class);
        starter.putExtra("position", position);
        starter.putExtra("fromType", fromType);
        starter.putStringArrayListExtra("paths", list);
        PreviewHolder.images = images;
        PreviewHolder.view = imageView;
        context.startActivity(starter);
    }

    /**
     * Single-view form: the position is always 0 and PreviewHolder.images stays null, so onPreDraw
     * uses showFromView.
     */
    public static void start(Context context, ImageView imageView, ArrayList<String> list, String fromType) {
        PreviewHolder.reset();
        Intent starter = new Intent(context, PicturePreviewV2Activity.class);
        starter.putExtra("position", 0);
        starter.putExtra("fromType", fromType);
        starter.putStringArrayListExtra("paths", list);
        PreviewHolder.view = imageView;
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyTransparentStatusBar(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_priview_picture_v2;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent; the start methods always set it.
        position = intent.getIntExtra("position", -1);
        paths = intent.getStringArrayListExtra("paths");
        fromType = intent.getStringExtra("fromType");

        imageWatcher = findViewById(R.id.vPicturePreview);
        saveButton = findViewById(R.id.accompany_preview_pic_save);
        // Unlike the other preview activity, the save listener is attached here in initData.
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        imageWatcher.setLoader(new ImageWatcher.Loader() {
            @Override
            public void load(Context context, Uri uri, ImageWatcher.LoadCallback lc) {
                // Bridges ImageLoadUtils callbacks to the watcher's LoadCallback by casting each
                // Object to a Drawable; a non-Drawable value would throw ClassCastException.
                ImageLoadUtils.loadDrawable(context, uri, new ImageLoadUtils.LoadCallback() {
                    @Override
                    public void onResourceReady(Object resource) {
                        notifyResourceReady((Drawable) resource);
                    }

                    @Override
                    public void onLoadStarted(Object placeholder) {
                        notifyLoadStarted((Drawable) placeholder);
                    }

                    @Override
                    public void onLoadFailed(Object errorDrawable) {
                        notifyLoadFailed((Drawable) errorDrawable);
                    }

                    public void notifyResourceReady(Drawable drawable) {
                        lc.onResourceReady(drawable);
                    }

                    public void notifyLoadStarted(Drawable drawable) {
                        lc.onLoadStarted(drawable);
                    }

                    public void notifyLoadFailed(Drawable errorDrawable) {
                        lc.onLoadFailed(errorDrawable);
                    }
                });
            }
        });

        imageWatcher.addOnStateChangedListener(new ImageWatcher.OnStateChangedListener() {
            @Override
            public void onStateChangeUpdate(ImageWatcher iw, ImageView i, int position, Uri uri, float animatedValue, int stage) {
            }

            @Override
            public void onStateChanged(ImageWatcher i, int position, Uri uri, int stage) {
                // Only stage 4 closes the screen, and only while getActivity still returns an
                // activity.
                if (stage == 4 && getActivity() != null) {
                    getActivity().finish();
                    // Zero enter and exit animations let the activity close with no window
                    // transition.
                    getActivity().overridePendingTransition(0, 0);
                    // Clears the static views so they are not held after the preview ends.
                    PreviewHolder.reset();
                }
            }
        });

        // position follows the page on screen, so the save button saves the image shown.
        imageWatcher.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PicturePreviewV2Activity.this.position = position;
            }
        });

        // Showing waits for the first pre-draw, by which time the watcher has been laid out; the
        // listener removes itself so the setup runs once.
        imageWatcher.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                imageWatcher.getViewTreeObserver().removeOnPreDrawListener(this);
                List<Uri> list = new ArrayList<>();
                for (String path : paths) {
                    list.add(Uri.parse(path));
                }
                // A null group means a single-view launch, so the zoom starts from
                // PreviewHolder.view; otherwise it starts from the group.
                if (PreviewHolder.images == null) {
                    imageWatcher.showFromView(list, position, PreviewHolder.view);
                } else {
                    imageWatcher.showFromGroup(position, PreviewHolder.images, list);
                }
                // Returning false cancels this drawing pass, so the frame is drawn after
                // showFromView or showFromGroup has set up the watcher.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        PermissionRequester.requestStoragePermission(this, this::onPermissionResult);
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            // position is kept in step with the page on screen by the page listener, so the image
            // saved is the one shown.
            ImageLoadUtils.loadBitmap(this, paths.get(position), false, this::onBitmapSaved);
        } else {
            ToastUtils.getInstance().show(getApplicationContext(), R.string.please_grant_permission);
        }
    }

    private void onBitmapSaved(Bitmap resource) {
        if (ImageUtils.saveToGallery(getApplicationContext(), resource)) {
            ToastUtils.getInstance().show(getApplicationContext(), R.string.pic_save_success);
        } else {
            ToastUtils.getInstance().show(getApplicationContext(), R.string.pic_save_fail);
        }
    }

    @Override
    public void onBackPressed() {
        // The watcher handles back first; only when it returns false does the activity take the
        // normal back path.
        if (imageWatcher.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    /**
     * Holds the image views handed over by the launching screen for the preview.
     */
    public static class PreviewHolder {
        /**
         * Static, so these fields are shared across instances; both are cleared by reset at each
         * start and at stage 4.
         */
        private static SparseArray<ImageView> images;
        private static ImageView view;

        private static void reset() {
            images = null;
            view = null;
        }
    }
}
