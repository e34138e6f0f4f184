/*
 * Shows a preview of a just-written warm-word post. The post text and an optional local image path
 * arrive as intent extras. The current user's avatar and nickname come from the UserService
 * obtained through the router. initParams reads that input, initData looks up the views, and
 * initViews fills them, so initViews depends on both of the others having run first.
 */
package com.velviria.feelsowarm.mine.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.service.user.UserService;

import java.io.File;

import mmc.image.ImageLoader;

/**
 * 点击动态,发送后的我的-预览暖心发布界面
 */
public class PreviewWarmwordActivity extends BaseWarmFeelingActivity {

    private UserInfo userInfo;
    private RelativeLayout topTitleLayout;
    private ImageView userAvatarView;//头像
    private TextView nicknameView;//昵称
    private ImageView infoImageView;//配图
    private TextView informationView;//正文
    private TextView likeCountView;//点赞
    private TextView commentCountView;//评论
    private TextView favoriteCountView;//收藏
    /**
     * Post text from the "warm_content" extra; stays null if the activity has no intent.
     */
    private String warmContent;
    /**
     * Local file path from the "image_path" extra; null or empty means no picture is set.
     */
    private String imagePath;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_preview_warmword;
    }

    @Override
    protected void initParams() {
        // The service is looked up by its simple class name; the cast throws if the router returns
        // a different type under that key.
        userInfo = ((UserService) Router.getInstance().getService(UserService.class.getSimpleName())).getUserInfo(getActivity());
        Intent intent = getIntent();
        if (intent != null) {
            warmContent = intent.getStringExtra("warm_content");
            imagePath = intent.getStringExtra("image_path");
        }
    }

    @Override
    protected void initViews() {
        // With no path, the image view keeps what the layout gave it; otherwise the file is shown
        // directly from its local URI rather than through ImageLoader.
        if (!TextUtils.isEmpty(imagePath)) {
            infoImageView.setImageURI(Uri.fromFile(new File(imagePath)));
        }
        // base_default_user_circle is passed as the loader's default image resource.
        ImageLoader.getInstance().loadImage(PreviewWarmwordActivity.this, userInfo.getAvatar(), userAvatarView, R.drawable.base_default_user_circle);
        informationView.setText(warmContent);
        nicknameView.setText(userInfo.getUserName());
    }

    /**
     * Despite its name this only binds view fields, and initViews reads them, so it must run
     * before initViews.
     */
    @Override
    protected void initData() {
        topTitleLayout = findViewById(R.id.mine_preview_user_top_title);
        userAvatarView = findViewById(R.id.mine_preview_user_image);
        nicknameView = findViewById(R.id.mine_preview_user_nickname);
        infoImageView = findViewById(R.id.user_infor_image);
        informationView = findViewById(R.id.user_information);
        likeCountView = findViewById(R.id.mine_preview_userinfo_dianzan);
        commentCountView = findViewById(R.id.mine_preview_userinfo_pinglun);
        favoriteCountView = findViewById(R.id.mine_preview_userinfo_shoucang);
    }

    public boolean isImmersiveEnabled() {
        return false;
    }
}
