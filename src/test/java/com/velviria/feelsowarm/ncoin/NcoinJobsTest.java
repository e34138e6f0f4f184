package com.velviria.feelsowarm.ncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.ncoin.activity.NcoinRecordDetailActivity;
import com.velviria.feelsowarm.ncoin.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import server.Store;

/**
 * The N-coin jobs from Me › N币 (NL://ncoin/main) against the API stand-in: the balance and the
 * records behind it (111).
 */
@RunWith(RobolectricTestRunner.class)
public class NcoinJobsTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static String row(RecyclerView list, int position, int id) {
        View item = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceAndRecordsShowWhatMovedTheCoins() {
        Store.User me = run.signIn("13800000111", "小雨");
        run.store.addRecharge(me.id, 600, LocalDate.now());
        run.store.moveCoins(me.id, -100, 0, "gift", "送礼物给晚风");
        run.store.moveCoins(me.id, 0, 80, "gift", "收到南栀的礼物");

        Activity main = run.open("NL://ncoin/main");
        AppRun.waitFor(() -> "500".equals(AppRun.text(main, R.id.ncoin_my_coin_balance)));
        assertEquals("80", AppRun.text(main, R.id.ncoin_my_coin_income));

        NcoinRecordDetailActivity records = run.tap(main, R.id.ncoin_record_the_detail);
        RecyclerView list = records.findViewById(R.id.ncoin_record_list);
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 3);
        AppRun.settle();
        assertEquals("收到南栀的礼物", row(list, 0, R.id.ncoin_record_item_intro));
        assertEquals("+80", row(list, 0, R.id.ncoin_record_item_coin));
        assertEquals("-100", row(list, 1, R.id.ncoin_record_item_coin));
        assertEquals("充值600N币", row(list, 2, R.id.ncoin_record_item_intro));
        assertEquals("+600", row(list, 2, R.id.ncoin_record_item_coin));
        assertEquals("680 N币", AppRun.text(records, R.id.ncoin_record_income_count));
        assertEquals("100 N币", AppRun.text(records, R.id.ncoin_record_expenditure_count));

        // the type picker: 消费 lists what was spent, with its total
        run.tap(records, R.id.ncoin_record_type_select);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((WheelView) picker.getWindow().findViewById(R.id.ncoin_type_picker_view)).setCurrentItem(2);
        picker.getWindow().findViewById(R.id.set).performClick();
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 1);
        AppRun.settle();
        assertEquals("送礼物给晚风", row(list, 0, R.id.ncoin_record_item_intro));
        assertEquals("消费", AppRun.text(records, R.id.ncoin_record_overview_subdivision_describe));
        assertEquals("100 N币", AppRun.text(records, R.id.ncoin_record_overview_subdivision_count));
    }
}
