/*
 * Helps an author edit an article on a computer. The confirm button opens ScanCodeActivity with
 * request code 31, and the tips text copies a website link to the clipboard. After a successful
 * scan, the scanned text and the Article passed to start under "data" go to ScanCodeLoginActivity,
 * and this screen finishes.
 */
package com.velviria.feelsowarm.mine.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

/**
 * 业务场景：作者编辑文章PC端二维码
 */
public class ArticleEditingScanCodeActivity extends BaseWarmFeelingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void start(Activity activity, Article article) {
        Intent intent = new Intent(activity, ArticleEditingScanCodeActivity.class);
        // onActivityResult reads this extra back with getSerializableExtra and casts it to
        // Article.
        intent.putExtra("data", article);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_article_editing_scan_code;
    }

    @Override
    protected void initData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // Both views call the same onClick, which tells them apart by id.
        findViewById(R.id.mine_activity_article_editing_scan_code_comfirm).setOnClickListener(this::onClick);
        findViewById(R.id.mine_activity_article_editing_scan_code_tips2).setOnClickListener(this::onClick);
    }

    @Override
    @AutoDataInstrumented
    public void onClick(View v) {
        AutoDataTracker.trackViewOnClick(v);
        int vId = v.getId();
        if (vId == R.id.mine_activity_article_editing_scan_code_comfirm) {
            ScanCodeActivity.start(this, 31);
        }
        if (vId == R.id.mine_activity_article_editing_scan_code_tips2) {
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // When no clipboard service is returned, nothing is copied and no toast is shown.
            if (cmb != null) {
                ClipData clipData = ClipData.newPlainText("text", "https://www.portal-app.example");
                cmb.setPrimaryClip(clipData);
                ToastUtils.getInstance().show(this, R.string.copy_warm_link);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves this screen open so the user can try again.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 31) {
            ScanCodeLoginActivity.start(this, data.getStringExtra("key_result_"), (Article) getIntent().getSerializableExtra("data"), null);
            // Finishing here means pressing back from the login screen skips this screen.
            finish();
        }
    }

    @Override
    protected void initViews() {
    }
}
