package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.luojilab.component.componentlib.router.Router;
import com.velviria.feelsowarm.base.init.AppConfig;
import com.velviria.feelsowarm.base.view.BuyGunDialog;
import com.velviria.feelsowarm.database.entity.user.UserInfo;
import com.velviria.feelsowarm.message.MessageTestApp;
import com.velviria.feelsowarm.mine.adapter.DecorateCenterAdapter;
import com.velviria.feelsowarm.mine.adapter.MineDecorateCenterAdapter;
import com.velviria.feelsowarm.mine.model.DecorateCenterModel;
import com.velviria.feelsowarm.mine.model.MineDecorateModel;
import com.velviria.feelsowarm.mine.ui.dialog.DecorateBuyDialog;
import com.velviria.feelsowarm.service.user.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Decorations: the shop shows price per duration, and details only for an item with help (also on a
 * reused row); owned ones show "not activated", days left or "forever" (dress id 0, in use while no
 * other is); buying more than the balance opens recharge.
 * The API host is a closed loopback port, so the balance stays 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageTestApp.class)
public class DecorateRulesTest {

    private String apiBaseUrl;
    private FragmentActivity activity;

    @Before
    public void setUp() {
        apiBaseUrl = AppConfig.apiBaseUrl;
        AppConfig.apiBaseUrl = "http://127.0.0.1:9";
        Object user = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{UserService.class},
                (proxy, method, args) -> method.getReturnType() == UserInfo.class ? new UserInfo()
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        Router.getInstance().addService(UserService.class.getSimpleName(), user);
        activity = Robolectric.buildActivity(MineLayoutsTest.Host.class).setup().get();
        Bundle meta = new Bundle();
        meta.putString("NET_CHANNEL", "test");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() {
        AppConfig.apiBaseUrl = apiBaseUrl;
        Router.getInstance().removeService(UserService.class.getSimpleName());
    }

    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int visibility(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).getVisibility();
    }

    private static MineDecorateModel owned(int dressId, int active, int use, int duration) {
        MineDecorateModel model = new MineDecorateModel();
        model.setDressId(dressId);
        model.setActive(active);
        model.setUse(use);
        model.setDuration(duration);
        return model;
    }

    @Test
    public void shopRowsShowPricePerDurationAndDetailsOnlyWithHelp() {
        DecorateCenterModel car = new DecorateCenterModel();
        car.setPrice(1200);
        car.setDuration(30);
        car.setHelp("说明");
        DecorateCenterModel plain = new DecorateCenterModel();
        DecorateCenterAdapter adapter = new DecorateCenterAdapter(activity);
        adapter.setNewData(Arrays.asList(car, plain));
        RecyclerView list = show(adapter);
        assertEquals("1200N币/30天", text(list, 0, R.id.driverItemMoney));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.driverItemDesc));
        assertEquals(View.GONE, visibility(list, 1, R.id.driverItemDesc));
    }

    @Test
    public void aShopRowReboundForAnItemWithoutHelpHidesTheDetails() {
        DecorateCenterModel car = new DecorateCenterModel();
        car.setHelp("说明");
        DecorateCenterAdapter adapter = new DecorateCenterAdapter(activity);
        adapter.setNewData(Arrays.asList(car));
        RecyclerView list = show(adapter);
        adapter.setNewData(Arrays.asList(new DecorateCenterModel()));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        assertEquals(View.GONE, visibility(list, 0, R.id.driverItemDesc));
    }

    @Test
    public void ownedRowsShowNotActivatedDaysLeftOrForever() {
        MineDecorateCenterAdapter adapter = new MineDecorateCenterAdapter(activity);
        adapter.setNewData(Arrays.asList(owned(0, 1, 0, 0), owned(5, 0, 0, 7), owned(6, 1, 0, 3)));
        RecyclerView list = show(adapter);
        assertEquals("永久", text(list, 0, R.id.driverItemMoney));
        assertEquals(View.GONE, visibility(list, 0, R.id.driverItemBtn));
        assertEquals(View.VISIBLE, visibility(list, 0, R.id.driverItemNew));
        assertEquals("7天有效，未激活", text(list, 1, R.id.driverItemMoney));
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.driverItemGiftNoUse));
        assertEquals("剩余3天", text(list, 2, R.id.driverItemMoney));
        assertEquals(View.GONE, visibility(list, 2, R.id.driverItemNew));
    }

    @Test
    public void theFirstRowIsNotInUseWhileAnotherIs() {
        MineDecorateCenterAdapter adapter = new MineDecorateCenterAdapter(activity);
        adapter.setNewData(Arrays.asList(owned(0, 1, 1, 0), owned(6, 1, 1, 3)));
        RecyclerView list = show(adapter);
        assertEquals(0, adapter.getData().get(0).getUse());
        assertEquals(View.GONE, visibility(list, 0, R.id.driverItemNew));
        assertEquals(View.VISIBLE, visibility(list, 1, R.id.driverItemNew));
    }

    @Test
    public void buyingAboveTheBalanceOpensRechargeAndTheTitleNamesTheKind() {
        Bundle args = new Bundle();
        args.putInt("data", 100);
        args.putString("data2", "头饰一号");
        args.putInt("data5", 1);
        DecorateBuyDialog dialog = new DecorateBuyDialog().newInstance(args);
        dialog.show(activity.getSupportFragmentManager(), "buy");
        shadowOf(Looper.getMainLooper()).idle();
        View view = dialog.getView();
        assertEquals("是否购买该头饰？", ((TextView) view.findViewById(R.id.vMineBuyTitle)).getText().toString());
        assertEquals("100N币", ((TextView) view.findViewById(R.id.vMineBuyPrice)).getText().toString());

        view.findViewById(R.id.vMineBuyEnter).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof BuyGunDialog);
        assertTrue(latest.isShowing());

        Bundle carArgs = new Bundle();
        carArgs.putInt("data5", 0);
        DecorateBuyDialog car = new DecorateBuyDialog().newInstance(carArgs);
        car.show(activity.getSupportFragmentManager(), "car");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("是否购买该座驾？", ((TextView) car.getView().findViewById(R.id.vMineBuyTitle)).getText().toString());
    }
}
