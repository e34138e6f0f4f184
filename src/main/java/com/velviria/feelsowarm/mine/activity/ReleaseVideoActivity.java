/*
 * Lets the user compose a video post (title, detail text, up to three tags, a cover image and a
 * video file) and either save it as a draft or release it. The post is held in a Video object,
 * read from the launching intent or newly created; other screens return edited text and picked
 * files through onActivityResult, and chosen tags arrive as an event-bus message. Saving or
 * releasing runs checkAndUpload, which starts the cover and video uploads in parallel. Each upload
 * path ends in onCoverReady or onVideoReady, and whichever finishes second calls submitVideo.
 * submitVideo then creates or updates the post on the server and closes the screen on success.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.bean.AvatarModel;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.pictureselector.PictureSelector;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.model.AddVideoModel;
import com.velviria.feelsowarm.mine.model.ReleaseVideoModel;
import com.velviria.feelsowarm.mine.model.video.Video;
import com.velviria.feelsowarm.mine.util.ContentSaveToastUtil;
import com.velviria.feelsowarm.service.user.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReleaseVideoActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private static final String TAG = "ReleaseVideoActivity";
    private Toolbar toolbar;
    private TextView saveDraftView, previewView;
    private FrameLayout videoContainer, imageContainer;
    private ImageView placeImageView, coverImageView;
    /**
     * Holds the three tag slots in order, and TextViewUtils.bindTexts fills them from a tag list.
     */
    private List<TextView> tagViews;
    private TextView titleView, titleDesView;
    private TextView contentView, contentDesView;
    private TextView signView;
    private TextView saveAndReleaseView;
    private UserInfo userInfo;
    private RelativeLayout titleContainer, contentContainer, signContainer;
    /**
     * Server id of the uploaded video; it stays empty until uploadVideoFile succeeds and is sent
     * as it stands by submitVideo.
     */
    private String videoId = "";
    /**
     * Remote URL of the uploaded cover; it is only set by a successful cover upload and is
     * otherwise submitted as the empty string.
     */
    private String coverImgUrl = "";
    /**
     * Local path of a video picked in this session; null means none was picked, and the existing
     * remote video URL is relied on instead.
     */
    private String videoPath;
    /**
     * Local path of a cover picked in this session; null means the cover already on the post is
     * kept.
     */
    private String coverUri;
    /**
     * Chooses between draft and release for the current submission; it is set by the button tapped
     * and read again when the server answers.
     */
    private boolean isDraft;
    /**
     * Cover and video readiness flags for the current submission; the second of them to become
     * true triggers submitVideo.
     */
    private boolean coverUploaded;
    private boolean videoUploaded;

    private Video video;
    private ProgressDialog progressDialog;
    /**
     * Maps a local file path to whether its upload finished: false while in flight or failed, true
     * after success. Only true entries let a repeat submission skip uploading that file again.
     */
    private Map<String, Boolean> uploadedMap = new HashMap<>();

    public ReleaseVideoActivity() {
        coverUploaded = false;
        videoUploaded = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_release_video_activity;
    }

    @Override
    protected void initHook() {
        // Registers for event-bus messages so tag selections from the tag-select screen reach
        // onReceiveMessage; onDestroy unregisters.
        super.initHook();
        EventBusUtils.register(this);
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());
        // Editing an existing post passes its Video here; a fresh Video is used otherwise, so
        // later code can assume video is non-null.
        video = (Video) getIntent().getSerializableExtra("key_video_data_");
        if (video == null) {
            video = new Video();
        }
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    /**
     * Relies on the views having been bound by initData, then shows the post's existing tags,
     * remote video frame and cover.
     */
    @Override
    protected void initViews() {
        titleContainer.setOnClickListener(this);
        contentContainer.setOnClickListener(this);
        signContainer.setOnClickListener(this);
        saveAndReleaseView.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        imageContainer.setOnClickListener(this);
        coverImageView.setOnClickListener(this);
        saveDraftView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        ArrayList<String> tag = video.getTag();
        TextViewUtils.bindTexts(tagViews, tag);
        loadRemoteVideoFrame();
        loadCoverImage();
    }

    /**
     * Refreshes the title and detail texts from video each time the screen becomes visible again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        titleDesView.setText(video.getTitle());
        contentDesView.setText(video.getDetail());
    }

    @Override
    protected void initData() {
        toolbar = findViewById(R.id.mine_release_video_titlebar);
        saveDraftView = findViewById(R.id.mine_release_video_savedraft);
        previewView = findViewById(R.id.mine_release_video_preview);
        videoContainer = findViewById(R.id.mine_release_video);
        imageContainer = findViewById(R.id.mine_release_video_image);
        placeImageView = findViewById(R.id.mine_release_video_place);
        coverImageView = findViewById(R.id.mine_release_video_cover);
        titleContainer = findViewById(R.id.mine_release_video_title_container);
        titleView = findViewById(R.id.mine_release_video_main);
        titleDesView = findViewById(R.id.mine_release_video_fillin_main_des);
        contentContainer = findViewById(R.id.mine_release_video_content_container);
        contentView = findViewById(R.id.mine_release_video_content);
        contentDesView = findViewById(R.id.mine_release_video_fillin_content);
        signContainer = findViewById(R.id.mine_release_video_sign_container);
        signView = findViewById(R.id.mine_release_video_sign);
        saveAndReleaseView = findViewById(R.id.mine_video_save_and_release);
        tagViews = new ArrayList<>();
        tagViews.add(findViewById(R.id.mine_release_video_sign_one));
        tagViews.add(findViewById(R.id.mine_release_video_sign_two));
        tagViews.add(findViewById(R.id.mine_release_video_sign_three));
        toolbar.setNavigationOnClickListener(ReleaseVideoActivity.this::onToolbarBackClick);
        initProgressDialog();
    }

    private void onToolbarBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_release_video_title_container) {
            // 31 is the request code that onActivityResult matches to store the edited title; the
            // detail editor below uses 93 the same way.
            EditActivity.start(this, titleView.getText().toString(), video.getTitle(), 30, 31);
        } else if (id == R.id.mine_release_video_content_container) {
            EditActivity.start(this, contentView.getText().toString(), video.getDetail(), 300, 93);
        } else if (id == R.id.mine_release_video_sign_container) {
            // The selected tags come back as an event-bus message, not as an activity result.
            RouteHelper.openTagSelect(getActivity(), 3, false, video.getTag());
        } else if (id == R.id.mine_video_save_and_release) {
            isDraft = false;
            checkAndUpload();
        } else if (id == R.id.mine_release_video) {
            // Request code 188 marks a single-video pick in onActivityResult.
            final PictureSelector.Builder builder = new PictureSelector.Builder()
                    .setMode(BoxingConfig.Mode.VIDEO)
                    .setMaxCount(1)
                    .setRequestCode(188);
            PictureSelector.from(this).start(builder);
        } else if (id == R.id.mine_release_video_image || id == R.id.mine_release_video_cover) {
            // Request code 1 marks a cover pick, cropped to a 375:200 ratio.
            final PictureSelector.Builder builder = new PictureSelector.Builder()
                    .setCropRatio(375.0F, 200.0F)
                    .setMaxCount(1)
                    .setRequestCode(1);
            PictureSelector.from(this).start(builder);
        } else if (id == R.id.mine_release_video_savedraft) {
            isDraft = true;
            checkAndUpload();
        } else if (id == R.id.mine_release_video_preview) {
            final String title = video.getTitle();
            final String detail = video.getDetail();
            // Local cover and video paths are added only when they were picked in this session;
            // the whole Video is also passed so the preview can use its remote data.
            Intent intent = new Intent(this, PreviewVideoActivity.class);
            intent.putExtra("video_title", title);
            intent.putExtra("video_content", detail);
            intent.putStringArrayListExtra("tags_list", video.getTag());
            if (coverUri != null) intent.putExtra("key_cover_uri", coverUri);
            if (videoPath != null) intent.putExtra("key_video_path_", videoPath);
            intent.putExtra("key_data_", video);
            startActivity(intent);
        }
    }

    /**
     * Resets both readiness flags first so the next save needs both uploads to report ready again,
     * then checks the same fields as checkAndUpload before calling the server.
     */
    private void submitVideo() {
        coverUploaded = false;
        videoUploaded = false;
        final String title = video.getTitle();
        final String content = video.getDetail();
        ArrayList<String> list = video.getTag();
        final String[] strings = list.toArray(new String[0]);
        final String tag = GsonHolder.toJson(strings);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(tag)) {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_video_release_content_not_complete);
        } else {
            // A post with no id has never been stored, so it is created; otherwise the stored post
            // is updated, and its answer goes to onDraftResult.
            if (TextUtils.isEmpty(video.getId())) {
                MineApi.releaseVideo(this, TAG, userInfo.getId(), title, videoId, content, tag, isDraft, coverImgUrl, this::onReleaseResult);
            } else {
                MineApi.updateVideo(this, TAG, video.getId(), title, videoId, content, tag, isDraft, coverImgUrl, this::onDraftResult);
            }
        }
    }

    /**
     * Creation counts as successful only when the server returns a model with a non-empty id; on
     * failure the screen stays open so the user can retry.
     */
    private void onReleaseResult(ReleaseVideoModel model) {
        if (model == null || TextUtils.isEmpty(model.getId())) {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, false);
        } else {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, true);
            getActivity().finish();
        }
    }

    /**
     * An update counts as successful only for result code 1; other listeners are then told about
     * the change before the screen closes.
     */
    private void onDraftResult(StateResult result) {
        if (result == null || result.getCode() != 1) {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, false);
        } else {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, true);
            postDraftEvent(isDraft);
            getActivity().finish();
        }
    }

    /**
     * The message text tells listeners whether the post stayed a draft or was released, and the
     * event carries the updated Video.
     */
    private void postDraftEvent(boolean isDraft) {
        EventMessage msg = new EventMessage();
        msg.setType(PublicConstants.draftStatusUpdateHash);
        msg.setMessage(isDraft ? "draft_successfully_update_" : "draft_successfully_release_");
        msg.setData(video);
        EventBusUtils.post(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(EventMessage msg) {
        // Only handles the tag-select callback, identified by its message text and a list payload;
        // other event-bus messages are ignored.
        if (msg.getMessage() instanceof String && msg.getMessage().equals("SelectedTagCallback") && msg.getData() instanceof List) {
            ArrayList<String> tags = (ArrayList<String>) msg.getData();
            // Replaces the tags inside the existing list instead of swapping lists, so the list
            // already handed to other code stays current.
            video.getTag().clear();
            video.getTag().addAll(tags);
            TextViewUtils.bindTexts(tagViews, tags);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and editors leave the current state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Only the first path is used, because the cover picker was limited to one
                    // item.
                    coverUri = PictureSelector.extractPaths(data).get(0);
                    updateCoverPreview();
                    break;
                case 31:
                    String title = data.getStringExtra("data");
                    video.setTitle(title);
                    titleDesView.setText(title);
                    break;
                case 93:
                    final String detail = data.getStringExtra("data");
                    video.setDetail(detail);
                    contentDesView.setText(detail);
                    break;
                case 188:
                    final List<String> paths = PictureSelector.extractPaths(data);
                    // An empty result leaves the previous video choice in place.
                    if (paths.size() > 0) {
                        videoPath = paths.get(0);
                        loadVideoFrame();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the locally picked cover file, or the placeholder when no cover path is set.
     */
    private void updateCoverPreview() {
        if (coverUri == null || TextUtils.isEmpty(coverUri)) {
            coverImageView.setImageResource(R.drawable.mine_release_video_bg);
        } else {
            coverImageView.setImageURI(Uri.fromFile(new File(coverUri)));
        }
    }

    /**
     * The placeholder is set first, so it stays visible when the post has no remote cover or while
     * the image loads.
     */
    private void loadCoverImage() {
        coverImageView.setImageResource(R.drawable.mine_release_video_bg);
        if (TextUtils.isEmpty(video.getCoverImgUrl())) {
            return;
        }
        ImageLoadUtils.loadWithSize(coverImageView, video.getCoverImgUrl(), R.drawable.mine_release_video_bg);
    }

    /**
     * Reads a frame from the local video on the calling thread; a missing file, a retriever error
     * or a null frame each fall back to the placeholder.
     */
    private void loadVideoFrame() {
        if (videoPath == null || TextUtils.isEmpty(videoPath)) {
            placeImageView.setImageResource(R.drawable.mine_release_video_bg);
            return;
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        final File file = new File(videoPath);
        if (file.exists()) {
            Bitmap frame;
            try {
                retriever.setDataSource(file.getAbsolutePath());
                frame = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                frame = null;
            }
            if (frame != null) {
                placeImageView.setImageBitmap(frame);
            } else {
                placeImageView.setImageResource(R.drawable.mine_release_video_bg);
            }
        } else {
            placeImageView.setImageResource(R.drawable.mine_release_video_bg);
        }
    }

    /**
     * Shows the placeholder first, then extracts a frame from the remote URL on AsyncTask's serial
     * background executor, because that read can involve network access.
     */
    private void loadRemoteVideoFrame() {
        placeImageView.setImageResource(R.drawable.mine_release_video_bg);
        if (TextUtils.isEmpty(video.getUrl())) {
            return;
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> extractFrame(retriever));
    }

    /**
     * Runs off the UI thread; on a retriever error it returns without posting, leaving the
     * placeholder.
     */
    private void extractFrame(MediaMetadataRetriever retriever) {
        final Bitmap frame;
        try {
            retriever.setDataSource(video.getUrl(), new HashMap<>());
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return;
        }
        // The bitmap is handed to the UI thread because views may only be touched there.
        runOnUiThread(() -> showFrame(frame));
    }

    private void showFrame(Bitmap frame) {
        if (frame != null) {
            placeImageView.setImageBitmap(frame);
        }
    }

    /**
     * Ends in onCoverReady unless no cover exists at all or a needed upload fails. A failed upload
     * only shows a toast, so submission waits until the user taps save or release again.
     */
    private void uploadCover() {
        if(coverUri == null &&  TextUtils.isEmpty(video.getCoverImgUrl())) {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_video_release_content_not_complete2);
            return;
        }
        // No new cover was picked, so the post's existing remote cover counts as ready without
        // uploading.
        if(coverUri == null) {
            onCoverReady();
            return;
        }
        final String path = this.coverUri;
        if (TextUtils.isEmpty(path)) {
            onCoverReady();
            return;
        }
        // A path already uploaded in an earlier attempt is reused, for example after the server
        // rejected the submission and the user retries.
        Boolean flag = uploadedMap.get(path);
        if (flag != null && flag) {
            onCoverReady();
            return;
        }
        // Marked as started before the request, so a later success can flip it to true.
        uploadedMap.put(path, false);
        HttpApi.uploadFile(TAG, "release_video", new File(path),
                response -> onCoverUploaded(path, response));
    }

    /**
     * Success needs a model with a non-empty URL, which then becomes the cover URL sent by
     * submitVideo.
     */
    private void onCoverUploaded(String path, Optional response) {
        AvatarModel m = (AvatarModel) response.orElse(null);
        if (m != null && !TextUtils.isEmpty(m.getUrl())) {
            coverImgUrl = m.getUrl();
            uploadedMap.put(path, true);
            onCoverReady();
            ToastUtils.getInstance().show(getActivity(), R.string.base_coverimg_upload_success);
        } else {
            ToastUtils.getInstance().showModelMsg(getActivity(), m, getString(R.string.base_coverimg_upload_fail));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Mirrors uploadCover: an existing remote video or an already uploaded path counts as ready at
     * once. Only a new file is uploaded, with a blocking progress dialog while it runs.
     */
    private void uploadVideo() {
        // With neither a local nor a remote video it returns without a message, so onVideoReady is
        // not called and nothing is submitted.
        if (videoPath == null && TextUtils.isEmpty(video.getUrl())) {
            return;
        }
        if(videoPath == null) {
            onVideoReady();
            return;
        }
        final String path = this.videoPath;
        if (TextUtils.isEmpty(path)) {
            onVideoReady();
            return;
        }
        Boolean flag = uploadedMap.get(path);
        if (flag != null && flag) {
            onVideoReady();
            return;
        }
        progressDialog.show();
        uploadVideoFile(path);
    }

    /**
     * Starts the request from the UI thread and handles its answer in the same runnable.
     */
    private void uploadVideoFile(String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadedMap.put(path, false);
                MineApi.uploadVideo(ReleaseVideoActivity.this, TAG, new File(path), response -> onVideoUploaded(path, response));
            }

            // Hides the dialog whatever the outcome; only a non-empty video id counts as success
            // and lets submission continue.
            private void onVideoUploaded(String path, Optional response) {
                progressDialog.hide();
                AddVideoModel m = (AddVideoModel) response.orElse(null);
                if (m == null || TextUtils.isEmpty(m.getVideoId())) {
                    ToastUtils.getInstance().show(getActivity(), R.string.base_video_upload_fail);
                } else {
                    videoId = m.getVideoId();
                    uploadedMap.put(path, true);
                    ToastUtils.getInstance().show(getActivity(), R.string.base_video_upload_success);
                    onVideoReady();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    /**
     * Checks text, tags, cover and video before any upload, so a form that is not complete is
     * rejected without network traffic.
     */
    private void checkAndUpload() {
        final String title = video.getTitle();
        final String content = video.getDetail();
        ArrayList<String> list = video.getTag();
        final String[] strings = list.toArray(new String[0]);
        final String tag = GsonHolder.toJson(strings);
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(tag)) {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_video_release_content_not_complete);
            return;
        }
        if(coverUri == null && TextUtils.isEmpty(video.getCoverImgUrl())) {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_video_release_content_not_complete2);
            return;
        }
        if(videoPath == null && TextUtils.isEmpty(video.getUrl())) {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_video_release_content_not_complete2);
            return;
        }
        // Both flags are cleared before the uploads start, because either upload may report ready
        // right away.
        coverUploaded = false;
        videoUploaded = false;
        uploadCover();
        uploadVideo();
    }

    // The video is submitted once both the cover and the video are ready.
    private void onCoverReady() {
        // If the video is already ready, this completes the pair and submits. Otherwise
        // onVideoReady will submit when it runs.
        coverUploaded = true;
        if(videoUploaded) {
            submitVideo();
        }
    }

    private void onVideoReady() {
        // Counterpart of onCoverReady; whichever of the two runs second calls submitVideo, and
        // submitVideo clears both flags again.
        videoUploaded = true;
        if(coverUploaded) {
            submitVideo();
        }
    }
}
