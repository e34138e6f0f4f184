/*
 * Shows one warm-word post received in the launching intent under "data_": nickname, circular
 * avatar, picture and text. When the share button is tapped, it draws the share view into a bitmap
 * and scales it. It then returns that bitmap to the caller as the result extra "sharebitmap" with
 * RESULT_OK and finishes.
 */
package com.velviria.feelsowarm.warmword.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.BitmapUtils;
import com.velviria.feelsowarm.warmword.R;
import com.velviria.feelsowarm.base.bean.WarmWordListBean;

import mmc.image.ImageLoader;

/**
 * 微暖分享
 */
public class WarmWordShareActivity extends BaseWarmFeelingActivity implements View.OnClickListener {

    private WarmWordListBean.WarmRvListBean item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.warmword_activity_warm_word_share;

    }

    @Override
    protected void initViews() {
        // The post must be sent as a Serializable extra under "data_"; if it is missing, the cast
        // gives null and the next line throws.
        item = (WarmWordListBean.WarmRvListBean) getIntent().getSerializableExtra("data_");
        ((TextView) findViewById(R.id.user_nickname)).setText(item.getUser_name());

        // R.mipmap.warm_launcher is passed as the placeholder for both the avatar and the post
        // image.
        ImageLoader.getInstance().loadCircleImage(this, item.getAvatar(), findViewById(R.id.user_image), R.mipmap.warm_launcher);

        ImageLoader.getInstance().loadImage(this, item.getUrl(), findViewById(R.id.user_infor_image), R.mipmap.warm_launcher);

        ((TextView) findViewById(R.id.warmword_item_tv_text)).setText(item.getContent());

        findViewById(R.id.warmword_share_btn).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean isActionBarEnabled() {
        return false;
    }

    /**
     * 生成分享图
     */
    private Bitmap createShareBitmap() {
        View shareView = findViewById(R.id.warmword_share_view);
        // createBitmap throws when width or height is 0, so this only works once the share view
        // has been laid out, which it has by the time a click arrives.
        Bitmap bitmap = Bitmap.createBitmap(shareView.getWidth(), shareView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha channel, so the canvas is filled white first; otherwise transparent
        // parts of the view would come out black.
        canvas.drawColor(Color.WHITE);
        shareView.draw(canvas);
        return BitmapUtils.scaleBitmap(bitmap, 0.4f);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.warmword_share_btn) {
            Bitmap bitmap = createShareBitmap();
            Intent intent = new Intent();
            // Bitmap is Parcelable, so the caller reads the scaled image back from the result
            // intent under this key.
            intent.putExtra("sharebitmap", bitmap);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
