/*
 * Shows a pay fragment inside a frame layout under a top bar. onCreate builds the fragment from
 * the launching intent's extras and places it in the container. It also titles the bar, wires the
 * left button to back handling and hides the right button. Restore-state, activity-result, back
 * and restart events reach the fragment only when it implements ActivityLifeCallback.
 */
package oms.mmc.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import oms.mmc.app.core.ActivityLifeCallback;
import oms.mmc.app.fragment.BaseFragmentActivity;
import oms.mmc.widget.MMCTopBarView;

public class MMCPayActivity extends BaseFragmentActivity {

    public static final String TAG = "MMCPayActivity";
    
    protected MMCPayFragment fragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_velviria_frame_layout);
        // Must run after setContentView, because the top bar is looked up in the inflated layout.
        initTopBar();
        
        fragment = MMCPayFragment.newInstance(getIntent().getExtras());
        replaceFragment(R.id.com_velviria_frame_container, fragment);
    }
    private void initTopBar() {
        MMCTopBarView topbar = findViewById(R.id.oms_mmc_bottom_mmtopbarview);
        initTitle(topbar.getTopTextView());
        initBackButton(topbar.getLeftButton());
        hideButton(topbar.getRightButton());
    }
    
    /**
     * False until onCreate assigns the fragment, so events arriving earlier are not forwarded.
     */
    protected boolean isFragmentLifeCallback() {
        return fragment != null && fragment instanceof ActivityLifeCallback;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fragment sees the saved bundle before the activity's own restore runs.
        if (isFragmentLifeCallback()) {
            fragment.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFragmentLifeCallback()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Protected, so a subclass can override it to set a different title.
     */
    protected void initTitle(TextView textView) {
        textView.setText(R.string.com_velviria_pay_act_name);
    }
    
    protected void initBackButton(Button leftButton) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                // Reports the click to the data tracker before handling it
                AutoDataTracker.trackViewOnClick(v);
                onBackPressed();
            }
        });
    }
    
    protected void hideButton(Button rightButton) {
        rightButton.setVisibility(View.GONE);
    }
    
    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed the back press and the activity does nothing
        // more. False falls through to the default handling.
        if (isFragmentLifeCallback() && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isFragmentLifeCallback()) {
            fragment.onRestart();
        }
    }
    
}
