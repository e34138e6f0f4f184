/*
 * Opens the camera as a QR-only scanner and returns the decoded text to the caller as an activity
 * result under "key_result_". The camera permission is requested on every resume; the camera is
 * started only once permission is granted and is stopped on pause. The first decoded code sets
 * RESULT_OK and finishes the screen.
 */
package com.velviria.feelsowarm.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velviria.feelsowarm.base.bean.DetailModel.Article;
import com.velviria.feelsowarm.base.core.BaseWarmFeelingActivity;
import com.velviria.feelsowarm.base.util.ToastUtils;
import com.velviria.feelsowarm.mine.R;
import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;

import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import oms.mmc.permissionshelper.PermissionHelper;
import oms.mmc.permissionshelper.callback.PermissionDeniedCallback;
import oms.mmc.permissionshelper.model.StringPair;

public class ScanCodeActivity
        extends BaseWarmFeelingActivity implements View.OnClickListener, ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither start method puts this extra, so it is null when launched through them.
        article = (Article) getIntent().getSerializableExtra("key_article_data");
    }

    /**
     * The scanned text reaches the caller's onActivityResult under the given request code.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, ScanCodeActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The result goes to the fragment's onActivityResult rather than the hosting activity's.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ScanCodeActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_activity_pc_edit_article;
    }

    @Override
    protected void initViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.mine_code_scanner);
        }
    }

    @Override
    protected void initData() {
        // onResume and onPause both use this view.
        scannerView = findViewById(R.id.mine_code_scanner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission and scanning are restarted on every resume, so the camera comes back after
        // returning to the screen.
        requestCameraAndScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera while the screen is not visible.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent();
        // ReleaseWarmWordActivity reads the token under this same key.
        intent.putExtra("key_result_", result.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @AutoDataInstrumented
    @Override
    public void onClick(View v) {
        // Only reports the click to the tracker; nothing else happens.
        AutoDataTracker.trackViewOnClick(v);
    }

    private void requestCameraAndScan() {
        StringPair[] permissionNames = {new StringPair(this, R.string.mine_permission_name_camera, R.string.mine_permission_name_camera)};
        PermissionHelper.requestPermissions(this, new PermissionDeniedCallback(this, permissionNames) {
            @Override
            public void onGranted() {
                scannerView.setResultHandler(ScanCodeActivity.this);
                scannerView.setAspectTolerance(0.5f);
                // Only QR codes are decoded.
                scannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
                scannerView.startCamera();
            }

            @Override
            public void onFinalDeniedAfter(List<String> permanentDeniedPermissions) {
                // One toast per permanently denied permission; the scanner is not started, so
                // nothing gets scanned.
                for (String perm : permanentDeniedPermissions) {
                    ToastUtils.getInstance().show(ScanCodeActivity.this, "请打开" + perm + "权限");
                }
            }
        }, new String[]{Manifest.permission.CAMERA});
    }

}
