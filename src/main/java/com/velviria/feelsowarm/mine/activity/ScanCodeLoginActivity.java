/*
 * Shows a confirm screen for a PC login token scanned from a QR code, together with the article or
 * audio the login is for. On confirm it calls MineApi with the token and that item's id, shows a
 * success toast for a non-empty result or a failure toast otherwise, and closes. An article takes
 * precedence over audio; if both are null, confirming does nothing.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.velviria.feelsowarm.base.bean.Audio;
import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.feelsowarm.mine.api.MineApi;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

public class ScanCodeLoginActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    /**
     * The scanned QR text, passed in by the caller.
     */
    private String loginToken;

    @Nullable
    private Article article;

    @Nullable
    private Audio audio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones start writes.
        loginToken = getIntent().getStringExtra("key_data_token_");
        article = (Article) getIntent().getSerializableExtra("key_article_data");
        audio = (Audio) getIntent().getSerializableExtra("key_audio_data");
    }

    public static void start(Activity activity, String loginToken, @Nullable Article article, @Nullable Audio audio) {
        Intent intent = new Intent(activity, ScanCodeLoginActivity.class);
        intent.putExtra("key_data_token_", loginToken);
        intent.putExtra("key_article_data", article);
        intent.putExtra("key_audio_data", audio);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_scan_code_login;
    }

    @Override
    protected void initViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.mine_warm_login);
        }
    }

    @Override
    protected void initData() {
        findViewById(R.id.mine_activity_scan_code_login_comfirm).setOnClickListener(this);
        findViewById(R.id.mine_activity_scan_code_login_cancel).setOnClickListener(this);
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        int id = v.getId();
        if (id == R.id.mine_activity_scan_code_login_comfirm) {
            confirmLogin();
        } else if (id == R.id.mine_activity_scan_code_login_cancel) {
            finish();
        }
    }

    private void confirmLogin() {
        // An article wins when both are present.
        if (article != null) {
            MineApi.confirmArticleLogin(getActivity(), loginToken, article.getId(), getClass().getSimpleName(), result -> {
                onLoginResult(result);
            });
        } else if (audio != null) {
            // If neither item is present, no request is sent and the screen stays open.
            MineApi.confirmAudioLogin(getActivity(), loginToken, audio.getId(), getClass().getSimpleName(), result -> onLoginResult(result));
        }
    }

    private void onLoginResult(String val) {
        // A null or empty result counts as a failed login.
        if (!TextUtils.isEmpty(val)) {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_login_success);
        } else {
            ToastUtils.getInstance().show(getActivity(), R.string.mine_login_fail);
        }
        // The screen closes after either outcome.
        finish();
    }
}
