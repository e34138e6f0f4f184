/*
 * Shows the prize selection screen by placing a new PrizeFragment in the frame container of a
 * layout that also holds a top bar. The top bar gets a fixed title, a left button that acts as
 * back and a hidden right button; each of these three steps is a protected method that a subclass
 * can override.
 */
package oms.mmc.pay.prize;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velviria.lamandys.liba_datapick.AutoDataInstrumented;
import com.velviria.lamandys.liba_datapick.AutoDataTracker;
import com.velviria.sdk_pay.R;

import oms.mmc.app.fragment.BaseFragmentActivity;
import oms.mmc.widget.MMCTopBarView;

public class MMCPrizeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_velviria_frame_layout);
        // The top bar is set up before the fragment is added; both views are looked up in the
        // layout set just above.
        initTopBar();

        PrizeFragment fragment = new PrizeFragment();
        replaceFragment(R.id.com_velviria_frame_container, fragment);
    }

    private void initTopBar() {
        MMCTopBarView topbar = findViewById(R.id.oms_mmc_bottom_mmtopbarview);
        setTitleText(topbar.getTopTextView());
        setLeftButtonListener(topbar.getLeftButton());
        hideRightButton(topbar.getRightButton());
    }

    protected void setTitleText(TextView title) {
        title.setText(R.string.oms_mmc_prize_text0);
    }

    protected void setLeftButtonListener(Button leftbutton) {
        leftbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            @AutoDataInstrumented
            public void onClick(View v) {
                AutoDataTracker.trackViewOnClick(v);
                onBackPressed();
            }
        });
    }

    protected void hideRightButton(Button rightbutton) {
        rightbutton.setVisibility(View.GONE);
    }
}
