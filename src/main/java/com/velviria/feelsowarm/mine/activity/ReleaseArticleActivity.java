/*
 * Edits an article (title, HTML body, digest and up to three tags) and saves it as a draft or
 * publishes it. The article is the intent's Serializable extra or a blank one. Each field is
 * edited in another screen and written back in onActivityResult by request code (100 title, 102
 * digest, 188 body, 31 scan result), while tags come back through an EventBus message. Saving
 * calls addArticle when the article has no id and updateArticle otherwise. PC editing logs into
 * the IM session, scans a code, and then reloads the body whenever a custom notification arrives,
 * until the observer is removed in onDestroy.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.lzy.okgo.OkGo;
import com.velviria.feelsowarm.base.http.JsonStreamCallback;
import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.base.bean.DetailModel.ArticleDetailModel;
import com.velviria.feelsowarm.base.bean.DetailModel.Attribute;
import com.velviria.feelsowarm.base.bean.StateResult;
import com.velviria.feelsowarm.base.constants.PublicConstants;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.event.EventMessage;
import com.velviria.feelsowarm.base.http.GsonHolder;
import com.velviria.feelsowarm.base.http.HttpApi;
import com.velviria.feelsowarm.base.route.RouteHelper;
import com.velviria.feelsowarm.base.util.ContentUtils;
import com.velviria.feelsowarm.base.util.EventBusUtils;
import com.velviria.feelsowarm.base.util.ImSessionManager;
import com.velviria.feelsowarm.base.util.ServiceRouter;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.feelsowarm.mine.listener.IEditWayChooseListener;
import com.velviria.feelsowarm.mine.model.AddArticleModel;
import com.velviria.feelsowarm.mine.ui.dialog.ArticleEditDialog;
import com.velviria.feelsowarm.mine.util.ContentSaveToastUtil;
import com.velviria.feelsowarm.service.user.UserService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article field is the single working copy. Every editor writes into it, and preview and save
 * read from it.
 */
public class ReleaseArticleActivity extends BaseWarmFeelingActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView mSaveTv;
    private TextView mPreviewTv;
    private RelativeLayout mTitleContainer;
    private TextView mThemeTv;
    private TextView mFillinThemeTv;
    private RelativeLayout mThemeDesContainer;
    private TextView mMainTv;
    private TextView mFillinMainDesTv;
    private RelativeLayout mZhaiyaoContainer;
    private TextView mZhaiyaoTv;
    private TextView mZhaiyaoDesTv;
    private RelativeLayout mSignContainer;
    private TextView mSignTv;
    private TextView mSaveAndReleaseTv;
    /**
     * Tag for the add request, so onDestroy can cancel it if it is still running.
     */
    private static final String requestTag = "";
    private Article article;
    private UserInfo userInfo;
    private TextView signTextViewOne;
    private TextView signTextViewTwo;
    private TextView signTextViewThree;
    /**
     * Registered at most once by registerNotification and unregistered in onDestroy; null means PC
     * editing never succeeded.
     */
    private Observer<CustomNotification> customNotificationObserver;

    /**
     * A missing extra yields a blank article with an empty Attribute and tag list, so the later
     * getAttribute() and getTag() calls need no null checks. populateViews runs after
     * super.onCreate and uses the view fields bound in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        article = (Article) getIntent().getSerializableExtra("key_article_data");
        if (article == null) {
            article = new Article();
            article.setAttribute(new Attribute());
            article.setTag(new ArrayList<>());
        }
        populateViews();
    }

    /**
     * Only non-empty fields overwrite the layout's placeholder text; the body is rendered from
     * HTML.
     */
    private void populateViews() {
        String title = article.getTitle();
        String content = article.getAttribute().getContent();
        String digest = article.getDigest();
        if (!TextUtils.isEmpty(title)) {
            mFillinThemeTv.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            mFillinMainDesTv.setText(Html.fromHtml(content));
        }
        if (!TextUtils.isEmpty(digest)) {
            mZhaiyaoDesTv.setText(digest);
        }
        showTags();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_release_article;
    }

    /**
     * Registers for EventBus before any tag-selection message can arrive, and caches the user
     * whose id addArticle sends.
     */
    @Override
    protected void initHook() {
        EventBusUtils.register(this);
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void initViews() {
        mTitleContainer.setOnClickListener(this);
        mThemeDesContainer.setOnClickListener(this);
        mZhaiyaoContainer.setOnClickListener(this);
        mSignContainer.setOnClickListener(this);
        mSaveAndReleaseTv.setOnClickListener(this);
        mSaveTv.setOnClickListener(this);
        mPreviewTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        toolbar = findViewById(R.id.mine_release_article_titlebar);
        mSaveTv = findViewById(R.id.mine_release_article_save);
        mPreviewTv = findViewById(R.id.mine_release_article_preview);
        mTitleContainer = findViewById(R.id.mine_release_article_title_container);
        mThemeTv = findViewById(R.id.mine_release_article_theme);
        mFillinThemeTv = findViewById(R.id.mine_release_article_fillin_theme);

        mThemeDesContainer = findViewById(R.id.mine_release_article_theme_des_container);
        mMainTv = findViewById(R.id.mine_release_article_main);
        mFillinMainDesTv = findViewById(R.id.mine_release_article_fillin_main_des);
        mZhaiyaoContainer = findViewById(R.id.mine_release_article_zhaiyao_container);
        mZhaiyaoTv = findViewById(R.id.mine_release_article_zhaiyao);
        mZhaiyaoDesTv = findViewById(R.id.mine_release_article_zhaiyao_des);
        mSignContainer = findViewById(R.id.mine_release_article_sign_container);
        mSignTv = findViewById(R.id.mine_release_article_sign);
        mSaveAndReleaseTv = findViewById(R.id.mine_article_save_and_release);

        signTextViewOne = findViewById(R.id.mine_release_article_sign_one);
        signTextViewTwo = findViewById(R.id.mine_release_article_sign_two);
        signTextViewThree = findViewById(R.id.mine_release_article_sign_three);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Request codes passed here must match the cases in onActivityResult: 100 for title and 102
     * for digest. The tag selector is opened with the current tag list and a count of 3.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mine_release_article_title_container) {
            EditActivity.start(this, mThemeTv.getText().toString(), article.getTitle(), 30, 100);
        } else if (id == R.id.mine_release_article_theme_des_container) {
            showEditWayDialog();
        } else if (id == R.id.mine_release_article_zhaiyao_container) {
            EditActivity.start(this, mZhaiyaoTv.getText().toString(), article.getDigest(), 120, 102);
        } else if (id == R.id.mine_release_article_sign_container) {
            RouteHelper.openTagSelector(getActivity(), 3, false, article.getTag());
        } else if (id == R.id.mine_article_save_and_release) {
            saveArticle(false);
        } else if (id == R.id.mine_release_article_save) {
            saveArticle(true);
        } else if (id == R.id.mine_release_article_preview) {
            // Preview reads the in-memory article, so unsaved edits are shown.
            Intent intent = new Intent(this, PreviewArticleActivity.class);
            intent.putStringArrayListExtra("article_tag_list", article.getTag());
            intent.putExtra("article_title", article.getTitle());
            intent.putExtra("article_content", article.getAttribute().getContent());
            startActivity(intent);
        }
    }

    /**
     * Replaces the tag list's contents in place (clear, then addAll), so the article keeps the
     * same list object, then redraws the tag views. Messages with any other text or non-list data
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(EventMessage msg) {
        if (msg.getMessage() instanceof String) {
            if (msg.getMessage().equals("SelectedTagCallback") && msg.getData() instanceof List) {
                List<String> list = (List<String>) msg.getData();

                ArrayList<String> articlesTagList = article.getTag();
                articlesTagList.clear();
                articlesTagList.addAll(list);
                showTags();
            }
        }
    }

    /**
     * Hides all three tag views, then shows one per tag, in order. For example, two tags show the
     * first two views and keep the third hidden; tags after the third are not displayed.
     */
    private void showTags() {
        ArrayList<String> articlesTagList = article.getTag();
        signTextViewOne.setVisibility(View.GONE);
        signTextViewTwo.setVisibility(View.GONE);
        signTextViewThree.setVisibility(View.GONE);
        if (articlesTagList == null || articlesTagList.size() == 0) {
            return;
        }
        for (int i = 0; i < articlesTagList.size(); i++) {
            if (i == 0) {
                signTextViewOne.setVisibility(View.VISIBLE);
                signTextViewOne.setText(articlesTagList.get(i));
            }
            if (i == 1) {
                signTextViewTwo.setVisibility(View.VISIBLE);
                signTextViewTwo.setText(articlesTagList.get(i));
            }
            if (i == 2) {
                signTextViewThree.setVisibility(View.VISIBLE);
                signTextViewThree.setText(articlesTagList.get(i));
            }
        }
    }

    /**
     * Removes any dialog already under the "dialog" tag before showing a new one, so only one
     * chooser is on screen. The listener is attached after show(), and each choice dismisses the
     * dialog.
     */
    private void showEditWayDialog() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        ArticleEditDialog dialog = ArticleEditDialog.newInstance();
        dialog.show(fragmentTransaction, "dialog");
        dialog.setListener(new IEditWayChooseListener() {
            @Override
            public void gotoPc() {
                startPcEdit();
                dialog.dismiss();
            }

            @Override
            public void editPhone() {
                // Request code 188 returns the edited HTML to onActivityResult.
                EditArticleWebActivity.start(ReleaseArticleActivity.this, article.getAttribute().getContent(), 188);
                dialog.dismiss();
            }
        });
    }

    /**
     * Uses the user fetched fresh from the service rather than the copy cached in initHook.
     */
    private void startPcEdit() {
        ImSessionManager.login(getCurrentUserInfo(), this::onPcLoginResult);
    }

    /**
     * On login, the notification observer is registered before the scanner opens, so body updates
     * sent from the PC are not missed. Request code 31 brings back the scan result.
     */
    private void onPcLoginResult(Boolean result) {
        if (result) {
            registerNotification();
            ScanCodeActivity.start(ReleaseArticleActivity.this, 31);
        } else {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_article_release_pceditor_error);
        }
    }

    private void showContent(String content) {
        mFillinMainDesTv.setText(Html.fromHtml(content));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels the pending add request, leaves EventBus and, if it was registered, removes the IM
     * notification observer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(requestTag);
        EventBusUtils.unregister(this);
        if (customNotificationObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, false);
        }
    }

    /**
     * isDraft is true for the plain save button and false for save-and-release. Title and body are
     * required, while the digest may be empty. Tags are sent as a JSON string array, for example
     * ["a","b"].
     */
    private void saveArticle(boolean isDraft) {
        String title = article.getTitle();
        String content = article.getAttribute().getContent();
        String digest = article.getDigest();
        String attribute = "";
        String tag = GsonHolder.toJson(article.getTag().toArray(new String[]{}));
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().show(this, R.string.please_input_complete_info);
            return;
        }
        if (TextUtils.isEmpty(article.getId())) {
            // New article: success means a body whose user_id is non-empty, and the screen then
            // closes. A failed or empty response shows the failure toast and keeps the editor
            // open.
            MineApi.addArticle(this, requestTag, userInfo.getId(), title, digest, content, tag, attribute, isDraft, "", new JsonStreamCallback<AddArticleModel>() {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<AddArticleModel> response) {
                    String user_id = userInfo.getId();
                    AddArticleModel data = response.body();
                    if (data != null && !TextUtils.isEmpty(data.getUser_id())) {
                        ContentSaveToastUtil.showToast(getActivity(), isDraft, true);
                        getActivity().finish();
                    } else {
                        ContentSaveToastUtil.showToast(getActivity(), isDraft, false);
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<AddArticleModel> response) {
                    super.onError(response);
                    ContentSaveToastUtil.showToast(getActivity(), isDraft, false);
                }
            });
        } else {
            // 修改
            MineApi.updateArticle(this, article.getId(), title, digest, content, tag, isDraft,
                    (stateResult) -> onSaveResult(isDraft, stateResult));
        }
    }

    /**
     * Update: only result code 1 counts as success. Then the draft event is posted before the
     * screen closes, so listeners receive the article data.
     */
    private void onSaveResult(boolean isDraft, StateResult stateResult) {
        if (stateResult != null && stateResult.getCode() == 1) {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, true);
            postDraftEvent(isDraft);
            getActivity().finish();
        } else {
            ContentSaveToastUtil.showToast(getActivity(), isDraft, false);
        }
    }

    /**
     * Lets other screens refresh the draft list; the message text tells an updated draft apart
     * from a published one, and the data is the article itself.
     */
    private void postDraftEvent(boolean isDraft) {
        EventMessage message = new EventMessage();
        message.setType(PublicConstants.draftStatusUpdateHash);
        message.setMessage(isDraft ? "draft_successfully_update_" : "draft_successfully_release_");
        message.setData(article);
        EventBusUtils.post(message);
    }

    /**
     * Only RESULT_OK results are applied, so a cancelled editor leaves the article unchanged. Each
     * case updates both the article and its view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 31: {
                    // The scanned text is forwarded together with the article to the login screen
                    // that links the PC editor.
                    String resultData = data.getStringExtra("key_result_");
                    ScanCodeLoginActivity.start(this, resultData, article, null);
                    break;
                }
                case 188: {
                    String selfEditData = data.getStringExtra("key_data_");
                    // The edited HTML is normalized before it is stored, so both saving and the
                    // preview use the normalized form.
                    selfEditData = ContentUtils.normalize(selfEditData);
                    article.getAttribute().setContent(selfEditData);
                    showContent(selfEditData);
                    break;
                }
                case 102: {
                    String digestEdit = data.getStringExtra("data");
                    article.setDigest(digestEdit);
                    mZhaiyaoDesTv.setText(digestEdit);
                    break;
                }
                case 100: {
                    String titleEdit = data.getStringExtra("data");
                    article.setTitle(titleEdit);
                    mFillinThemeTv.setText(titleEdit);
                    break;
                }
            }
        }
    }

    /**
     * The null check keeps repeated PC logins from registering a second observer.
     */
    private void registerNotification() {
        if (customNotificationObserver == null) {
            customNotificationObserver = this::onCustomNotification;
            NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, true);
        }
    }

    private void onCustomNotification(CustomNotification notification) {
        fetchArticleDetail(notification.getContent());
    }

    /**
     * Parses the notification body as JSON and silently returns on malformed input. Otherwise it
     * requests the article named by the id it contains and, on a successful response, replaces the
     * body in the article and on screen.
     */
    private void fetchArticleDetail(String input) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(input);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String articleId = jsonObject.optString("");
        HttpApi.requestArticleDetail(getActivity(), this.getClass().getSimpleName(),
                articleId, new JsonStreamCallback<ArticleDetailModel>() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<ArticleDetailModel> response) {
                        if (response != null && response.isSuccessful()) {
                            String articleContent = response.body().getInfo().getAttribute().getContent();
                            article.getAttribute().setContent(articleContent);
                            showContent(articleContent);
                        }
                    }
                });
    }

    /**
     * Looks the user up through the service each time it is called, unlike the copy cached in
     * initHook.
     */
    public UserInfo getCurrentUserInfo() {
        return ServiceRouter.getService(UserService.class).getUserInfo(getActivity());
    }
}
