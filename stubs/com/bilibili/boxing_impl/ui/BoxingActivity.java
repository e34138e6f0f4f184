// Replacement for the unserved library Boxing (com.bilibili:boxing-impl): the picker screen. It lists
// the device's images (or videos) from MediaStore, newest first, optionally offers the camera, and
// returns the chosen media through Boxing.EXTRA_RESULT; a single image pick with a crop option is first
// cropped (see BoxingCrop). The screen is built in code and needs no resources of its own.
package com.bilibili.boxing_impl.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingCrop;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BoxingActivity extends FragmentActivity {
    private static final String TAG_PICKER = "com.bilibili.boxing_impl.ui.picker";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PickerFragment fragment = new PickerFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, TAG_PICKER)
                    .commit();
        }
    }

    /**
     * The list and its actions; a fragment so that the crop screen can report back to it.
     */
    public static class PickerFragment extends Fragment {
        private static final int REQ_PERMISSION = 0x2001;
        private static final int REQ_CAMERA = 0x2002;
        private static final int REQ_CROP = 0x2003;
        private static final int SPAN = 3;
        private static final String STATE_SELECTED = "selected";
        private static final String STATE_CAMERA_URI = "camera_uri";
        private static final String[] IMAGE_MIME_TYPES = {"image/jpeg", "image/png", "image/jpg"};

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final List<BaseMedia> medias = new ArrayList<>();
        private ArrayList<BaseMedia> selected = new ArrayList<>();
        private BoxingConfig config;
        private Uri cameraUri;
        private MediaAdapter adapter;
        private TextView doneView;
        private TextView emptyView;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            config = args != null ? (BoxingConfig) args.getParcelable(Boxing.EXTRA_CONFIG) : null;
            if (config == null) {
                config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
            }
            if (savedInstanceState != null) {
                ArrayList<BaseMedia> saved = savedInstanceState.getParcelableArrayList(STATE_SELECTED);
                if (saved != null) {
                    selected = saved;
                }
                cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Context context = inflater.getContext();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            LinearLayout bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(0xFF333333);
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

            TextView back = barText(context, "取消");
            back.setOnClickListener(v -> getActivity().finish());
            bar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView title = barText(context, config.isVideoMode() ? "选择视频" : "选择图片");
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

            doneView = barText(context, "");
            doneView.setOnClickListener(v -> {
                if (!selected.isEmpty()) {
                    finishWith(new ArrayList<>(selected));
                }
            });
            doneView.setVisibility(isMulti() ? View.VISIBLE : View.INVISIBLE);
            bar.addView(doneView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            updateDone();

            FrameLayout content = new FrameLayout(context);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new GridLayoutManager(context, SPAN));
            adapter = new MediaAdapter();
            list.setAdapter(adapter);
            content.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            emptyView = new TextView(context);
            emptyView.setTextColor(0xFF999999);
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            emptyView.setText("正在加载…");
            content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return root;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                load();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_PERMISSION);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQ_PERMISSION) {
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                load();
            } else if (emptyView != null) {
                emptyView.setText(config.isVideoMode() ? "需要存储权限才能选择视频" : "需要存储权限才能选择图片");
            }
        }

        private void load() {
            final Context appContext = getContext().getApplicationContext();
            final boolean video = config.isVideoMode();
            executor.execute(() -> {
                final List<BaseMedia> result = video ? queryVideos(appContext) : queryImages(appContext);
                mainHandler.post(() -> {
                    if (!isAdded() || emptyView == null) {
                        return;
                    }
                    medias.clear();
                    medias.addAll(result);
                    adapter.notifyDataSetChanged();
                    if (medias.isEmpty()) {
                        emptyView.setText(video ? "没有找到视频" : "没有找到图片");
                        emptyView.setVisibility(hasCamera() ? View.GONE : View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                });
            });
        }

        private static List<BaseMedia> queryImages(Context context) {
            List<BaseMedia> result = new ArrayList<>();
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            String where = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
                    + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, where, IMAGE_MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " desc")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (!TextUtils.isEmpty(path)) {
                        result.add(new ImageMedia(cursor.getString(0), path));
                    }
                }
            } catch (RuntimeException e) {
                // no storage permission or no media provider: nothing to list
            }
            return result;
        }

        private static List<BaseMedia> queryVideos(Context context) {
            List<BaseMedia> result = new ArrayList<>();
            String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc")) {
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (!TextUtils.isEmpty(path)) {
                        result.add(new VideoMedia(cursor.getString(0), path, cursor.getLong(2)));
                    }
                }
            } catch (RuntimeException e) {
                // no storage permission or no media provider: nothing to list
            }
            return result;
        }

        private boolean isMulti() {
            return config.getMode() == BoxingConfig.Mode.MULTI_IMG;
        }

        private boolean hasCamera() {
            return config.isNeedCamera() && !config.isVideoMode();
        }

        private int indexOfSelected(BaseMedia media) {
            for (int i = 0; i < selected.size(); i++) {
                if (TextUtils.equals(selected.get(i).getPath(), media.getPath())) {
                    return i;
                }
            }
            return -1;
        }

        private void updateDone() {
            if (doneView != null) {
                doneView.setText(String.format(Locale.CHINA, "完成(%d/%d)", selected.size(), config.getMaxCount()));
                doneView.setEnabled(!selected.isEmpty());
                doneView.setAlpha(selected.isEmpty() ? 0.5f : 1f);
            }
        }

        private void onMediaClick(BaseMedia media) {
            if (isMulti()) {
                int index = indexOfSelected(media);
                if (index >= 0) {
                    selected.remove(index);
                } else if (selected.size() >= config.getMaxCount()) {
                    Toast.makeText(getContext(), String.format(Locale.CHINA, "最多只能选择%d张", config.getMaxCount()), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selected.add(media);
                }
                adapter.notifyDataSetChanged();
                updateDone();
            } else if (config.isNeedCrop()) {
                startCrop(media);
            } else {
                finishWith(single(media));
            }
        }

        private void startCrop(BaseMedia media) {
            try {
                BoxingCrop.getInstance().onStartCrop(getContext(), this, config.getCropOption(), media.getPath(), REQ_CROP);
            } catch (ActivityNotFoundException e) {
                // no crop screen in this build: hand on the image as it is
                finishWith(single(media));
            }
        }

        private void openCamera() {
            ContentResolver resolver = getContext().getContentResolver();
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
                cameraUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (cameraUri == null) {
                    throw new IllegalStateException("no media row");
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQ_CAMERA);
            } catch (RuntimeException e) {
                dropCameraRow();
                Toast.makeText(getContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
            }
        }

        private void dropCameraRow() {
            if (cameraUri != null) {
                try {
                    getContext().getContentResolver().delete(cameraUri, null, null);
                } catch (RuntimeException ignored) {
                    // the row is gone already
                }
                cameraUri = null;
            }
        }

        @Nullable
        private String pathOf(Uri uri) {
            try (Cursor cursor = getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // unreadable row
            }
            return null;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQ_CAMERA) {
                String path = resultCode == Activity.RESULT_OK && cameraUri != null ? pathOf(cameraUri) : null;
                if (path == null || new File(path).length() == 0) {
                    dropCameraRow();
                    return;
                }
                BaseMedia photo = new ImageMedia(cameraUri.getLastPathSegment(), path);
                cameraUri = null;
                if (isMulti()) {
                    ArrayList<BaseMedia> result = new ArrayList<>(selected);
                    if (result.size() < config.getMaxCount()) {
                        result.add(photo);
                    }
                    finishWith(result);
                } else if (config.isNeedCrop()) {
                    startCrop(photo);
                } else {
                    finishWith(single(photo));
                }
            } else if (requestCode == REQ_CROP) {
                Uri output = BoxingCrop.getInstance().onCropFinish(resultCode, data);
                if (output != null && output.getPath() != null) {
                    finishWith(single(new ImageMedia(String.valueOf(System.currentTimeMillis()), output.getPath())));
                }
            }
        }

        private static ArrayList<BaseMedia> single(BaseMedia media) {
            ArrayList<BaseMedia> list = new ArrayList<>(1);
            list.add(media);
            return list;
        }

        private void finishWith(ArrayList<BaseMedia> result) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(Boxing.EXTRA_RESULT, result);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        @Override
        public void onSaveInstanceState(@NonNull Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putParcelableArrayList(STATE_SELECTED, selected);
            outState.putParcelable(STATE_CAMERA_URI, cameraUri);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            executor.shutdownNow();
        }

        private TextView barText(Context context, String text) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(dp(16), 0, dp(16), 0);
            return view;
        }

        private int dp(float value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        private static String formatDuration(long millis) {
            long seconds = Math.max(0, millis / 1000);
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }

        /** A cell as tall as it is wide. */
        private static class SquareLayout extends FrameLayout {
            SquareLayout(Context context) {
                super(context);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        }

        private static class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView check;
            final TextView duration;

            Holder(View itemView, ImageView image, TextView check, TextView duration) {
                super(itemView);
                this.image = image;
                this.check = check;
                this.duration = duration;
            }
        }

        private class MediaAdapter extends RecyclerView.Adapter<Holder> {

            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                Context context = parent.getContext();
                SquareLayout cell = new SquareLayout(context);
                cell.setPadding(dp(1), dp(1), dp(1), dp(1));
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                TextView check = new TextView(context);
                check.setGravity(Gravity.CENTER);
                check.setTextColor(Color.WHITE);
                check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.END);
                checkParams.setMargins(0, dp(6), dp(6), 0);
                cell.addView(check, checkParams);

                TextView duration = new TextView(context);
                duration.setTextColor(Color.WHITE);
                duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                duration.setShadowLayer(2, 0, 0, Color.BLACK);
                FrameLayout.LayoutParams durationParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
                durationParams.setMargins(0, 0, dp(6), dp(4));
                cell.addView(duration, durationParams);
                return new Holder(cell, image, check, duration);
            }

            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                if (hasCamera() && position == 0) {
                    holder.image.setScaleType(ImageView.ScaleType.CENTER);
                    holder.image.setBackgroundColor(0xFF444444);
                    holder.image.setImageResource(config.getCameraRes() != 0 ? config.getCameraRes() : android.R.drawable.ic_menu_camera);
                    holder.check.setVisibility(View.GONE);
                    holder.duration.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(v -> openCamera());
                    return;
                }
                final BaseMedia media = medias.get(hasCamera() ? position - 1 : position);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.image.setBackgroundColor(0xFFEEEEEE);
                holder.image.setImageDrawable(null);
                int size = getResources().getDisplayMetrics().widthPixels / SPAN;
                BoxingMediaLoader.getInstance().displayThumbnail(holder.image, media.getPath(), size, size);
                if (isMulti()) {
                    int index = indexOfSelected(media);
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(index >= 0 ? 0xFF2E9CF5 : 0x66000000);
                    circle.setStroke(dp(1), Color.WHITE);
                    holder.check.setBackground(circle);
                    holder.check.setText(index >= 0 ? String.valueOf(index + 1) : "");
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                if (media instanceof VideoMedia) {
                    holder.duration.setText(formatDuration(((VideoMedia) media).getDuration()));
                    holder.duration.setVisibility(View.VISIBLE);
                } else {
                    holder.duration.setVisibility(View.GONE);
                }
                holder.itemView.setOnClickListener(v -> onMediaClick(media));
            }

            @Override
            public int getItemCount() {
                return medias.size() + (hasCamera() ? 1 : 0);
            }
        }
    }
}
