/*
 * Full-screen, swipeable preview of the image paths passed in the intent. initData reads the
 * extras and looks up the views, and initViews then uses those fields to wire the pager, its
 * adapter and the click listeners, so initData must run first. Tapping the root or a photo closes
 * the screen. The save button asks for storage permission, then loads the current image as a
 * bitmap and saves it to the gallery. When launched with fromType "itemList", the pager's callback
 * opens the activity named by the "toClassName" extra and passes the "userId" extra along.
 */
package com.velviria.feelsowarm.base.pictureselector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velviria.feelsowarm.base.callback.BaseCallBack;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.statusbar.StatusBarUtil;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.ImageUtils;
import com.velviria.feelsowarm.base.util.PermissionRequester;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.base.view.SlidingToOtherPageViewPager;
import com.velviria.plat.base.R;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.pay.OrderAsync;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicturePreviewActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
    private SlidingToOtherPageViewPager pager;
    private ArrayList<String> paths;
    private View loadingView;
    private ImageView saveButton;
    /**
     * Index of the page on screen, or -1 when the intent carried no "position"; in that case
     * saving falls back to index 0.
     */
    private int position;
    private String fromType;
    /**
     * toClassName and userId are set only for fromType "itemList"; otherwise they stay null and
     * openTargetPage returns early.
     */
    private String toClassName;
    private String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate, so the window already exists when the status bar is made
        // transparent.
        StatusBarUtil.applyTransparentStatusBar(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_activity_priview_picture;
    }

    @Override
    protected void initViews() {
        saveButton.setOnClickListener(this);
        findViewById(R.id.accompany_preview_pic_root).setOnClickListener(this::onRootClick);
        // needToOtherPage is a field initialised to true, and initialisers run before onCreate, so
        // it is already true here.
        pager.setNeedToOtherPage(needToOtherPage);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                PicturePreviewActivity.this.position = pos;
                // Marks the last page as the end page; for example, with 3 paths, selecting pos 2
                // passes true.
                pager.setEndPage(position == paths.size() - 1);
            }
        });
        // The adapter throws when paths is null or empty, so the intent must carry at least one
        // path.
        pager.setAdapter(new ImageViewAdapter(paths, photoTapListener));
        // With -1 the pager stays on page 0 and the loading view remains visible.
        if (position != -1) {
            // false jumps straight to the page without a smooth-scroll animation.
            pager.setCurrentItem(position, false);
            loadingView.setVisibility(View.GONE);
        }
        pager.setCallback(new BaseCallBack() {
            @Override
            public void call(Object obj) {
                openTargetPage((Boolean) obj);
            }

            public void openTargetPage(Boolean obj) {
                try {
                    // Without a target class name there is nothing to open.
                    if (TextUtils.isEmpty(toClassName)) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // userId travels under the key "data" and is null unless fromType was
                    // "itemList".
                    bundle.putString("data", userId);
                    // Class.forName needs a fully qualified name; an unknown name throws
                    // ClassNotFoundException, which is only printed, so nothing opens.
                    Class<?> cls = Class.forName(toClassName);
                    Intent intent = new Intent(asFragmentActivity(), cls);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onRootClick(View v) {
        finish();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, which the rest of the class treats as "no start
        // page".
        position = intent.getIntExtra("position", -1);
        fromType = intent.getStringExtra("fromType");
        // getStringArrayListExtra returns null when the extra is missing, and the adapter then
        // throws.
        paths = intent.getStringArrayListExtra("paths");
        if (TextUtils.equals(fromType, "itemList")) {
            this.toClassName = intent.getStringExtra("toClassName");
            this.userId = intent.getStringExtra("userId");
        }

        // The views are looked up here rather than in initViews because initViews uses them
        // straight away.
        pager = findViewById(R.id.accompany_preview_pic_viewPager);
        loadingView = findViewById(R.id.accompany_preview_pic_load);
        saveButton = findViewById(R.id.accompany_preview_pic_save);
    }

    @Override
    public void onClick(View v) {
        // Each click first asks for storage permission; the outcome arrives in onPermissionResult.
        PermissionRequester.requestStoragePermission(this, this::onPermissionResult);
    }

    private void onPermissionResult(Boolean granted) {
        if (granted) {
            // -1 maps to 0, so a preview opened without a "position" extra saves the first image.
            ImageLoadUtils.loadBitmap(this, paths.get(position == -1 ? 0 : position), false, this::onBitmapSaved);
        } else {
            ToastUtils.getInstance().show(getApplicationContext(), R.string.please_grant_permission);
        }
    }

    private void onBitmapSaved(Bitmap resource) {
        // saveToGallery reports success as a boolean, which picks the toast shown.
        if (ImageUtils.saveToGallery(getApplicationContext(), resource)) {
            ToastUtils.getInstance().show(getApplicationContext(), R.string.pic_save_success);
        } else {
            ToastUtils.getInstance().show(getApplicationContext(), R.string.pic_save_fail);
        }
    }

    /**
     * A tap on the photo closes the screen just as a tap on the root does; taps outside the photo
     * do nothing.
     */
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }

        public void onOutsidePhotoTap() {

        }
    };
    private boolean needToOtherPage = true;

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    /**
     * Pager adapter that builds one PhotoView per page on demand, stores it in viewCache under its
     * position and re-adds the cached view when the page comes back.
     */
    public static class ImageViewAdapter extends PagerAdapter {
        private SparseArray<View> viewCache;
        private List<String> images;
        private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

        public ImageViewAdapter(List<String> list, PhotoViewAttacher.OnPhotoTapListener photoTapListener) {
            // A null or empty list is rejected with a NullPointerException, so getCount is always
            // at least 1.
            if (list == null || list.isEmpty()) {
                throw new NullPointerException("list must not null");
            }
            this.images = list;
            // The initial capacity equals the number of images, one slot per page.
            this.viewCache = new SparseArray<>(this.images.size());
            this.photoTapListener = photoTapListener;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Cached views are never removed from viewCache, so each page's view lives as long as
            // the adapter does.
            View view = viewCache.get(position);
            if (view == null) {
                final Context context = container.getContext();
                // createPhotoView also puts the new view into the cache.
                view = createPhotoView(context, position);
            }
            container.addView(view);
            return view;
        }

        private View createPhotoView(Context context, int position) {
            String path = images.get(position);
            PhotoView imageView = new PhotoView(context);
            imageView.setOnPhotoTapListener(photoTapListener);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            // The cast to Object makes the compiler choose a load overload that takes an Object.
            ImageLoadUtils.load(imageView, (Object) path);
            viewCache.put(position, imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the cached view, which is the same object instantiateItem returned; it stays
            // in the cache for reuse.
            container.removeView(viewCache.get(position));
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself, so identity comparison matches a page to
            // its view.
            return view == object;
        }
    }
}
