/*
 * Shows a read-only preview of an article before release, using the title, HTML body and tags
 * passed in the launching intent, plus the current user's avatar, name and description. initHook
 * gets the user from the routed UserService and reads the article fields from the intent extras.
 * initData looks up the views and writes today's date. initViews then fills the views, so it
 * depends on both of the other steps having run first.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.ImageLoadUtils;
import com.velviria.feelsowarm.base.util.TextViewUtils;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.user.UserService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PreviewArticleActivity extends BaseWarmFeelingActivity {
    private String articleTitle;
    private String articleContent;
    /**
     * Tag strings from the "article_tag_list" extra; stays null when the intent is missing or
     * lacks that extra.
     */
    private ArrayList<String> tagList;

    private TextView titleView;
    private TextView timeView;
    private List<TextView> tagViews;
    private WebView contentView;
    private UserInfo userInfo;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView descriptionView;


    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_preview_article;
    }

    @Override
    protected void initHook() {
        super.initHook();
        // The user service is fetched from the component router by its simple class name instead
        // of being created here.
        UserService userService = (UserService) Router.getInstance().getService(UserService.class.getSimpleName());
        userInfo = userService.getUserInfo(getActivity());

        Intent data = getIntent();
        if (data != null) {
            articleTitle = data.getStringExtra("article_title");
            articleContent = data.getStringExtra("article_content");
            tagList = data.getStringArrayListExtra("article_tag_list");//赋值
        }
    }

    @Override
    protected void initViews() {
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(R.string.mine_video_release_content_preview);
        }

        ImageLoadUtils.loadAvatar(avatarView,userInfo.getAvatar());
        nicknameView.setText(userInfo.getUserName());
        descriptionView.setText(userInfo.getDescription());
        loadArticle();

        titleView.setText(articleTitle);
        TextViewUtils.bindTexts(tagViews, tagList);
    }

    @Override
    protected void initData() {
        avatarView = findViewById(R.id.discover_artical_user_iv);
        nicknameView = findViewById(R.id.discover_artical_user_nickname);
        descriptionView = findViewById(R.id.discover_artical_user_description);

        titleView = findViewById(R.id.discover_artical_title);

        tagViews = new ArrayList<>();
        tagViews.add(findViewById(R.id.discover_artical_tag1));
        tagViews.add(findViewById(R.id.discover_artical_tag2));
        tagViews.add(findViewById(R.id.discover_artical_tag3));

        contentView =  (findViewById(R.id.discover_artical_zhuangbi_content));

        timeView = findViewById(R.id.discover_artical_time);
        // The preview has no publish time of its own, so the date line shows the current device
        // date in yyyy-MM-dd form.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        timeView.setText(format.format(calendar.getTime()));
    }
    private void loadArticle(){
        // Loads the HTML string directly with no base URL and no history URL, so relative links or
        // images in the body have no origin to resolve against.
        contentView.loadDataWithBaseURL(null, articleContent, "text/html", "utf-8", null);
    }
}
