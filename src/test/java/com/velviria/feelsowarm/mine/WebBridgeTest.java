package com.velviria.feelsowarm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.velviria.feelsowarm.AppRun;
import com.velviria.feelsowarm.mine.activity.UserDataActivity;
import com.velviria.feelsowarm.mine.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import oms.mmc.web.MMCJsCallJavaV2;
import server.Store;

/**
 * The web container from Me › 陪伴订单: a page's calls through the single-entry bridge
 * (MMCWKEventClient.postMessage) reach the app's page methods and answer the page's callback, or
 * open the screen the page asks for; a name that is no bridge method reaches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private AppRun run;
    private WebView webView;
    private MMCJsCallJavaV2 bridge;
    private WebViewActivity web;

    @Before
    public void setUp() throws Exception {
        run = AppRun.start();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private Store.User openOrders() {
        Store.User me = run.signIn("13800000501", "南栀");
        Activity main = MinePageTest.openMe(run);
        web = run.tap(main, R.id.mine_accompany_order_container);
        webView = web.findViewById(R.id.ncoin_recharge_protocol);
        bridge = (MMCJsCallJavaV2) shadowOf(webView).getJavascriptInterface("MMCWKEventClient");
        assertNotNull(bridge);
        return me;
    }

    private String post(String message) {
        bridge.postMessage(message);
        AppRun.settle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void thePageGetsTheSignedInUserAndTheAppVersion() {
        Store.User me = openOrders();
        String user = post("{\"methodName\":\"getUserMessage\",\"callBackID\":\"cb1\"}");
        assertTrue(user, user.startsWith("javascript:MMCWKEventWeb.callJsFunc('cb1', '"));
        assertTrue(user, user.contains("\"is_login\":\"1\""));
        assertTrue(user, user.contains("\"token\":\"" + me.token + "\""));
        assertTrue(user, user.contains("\"wf_id\":" + me.wfId));

        String version = post("{\"methodName\":\"getAppVersion\",\"callBackID\":\"cb2\"}");
        assertTrue(version, version.contains("cb2") && version.contains("\"version\":\"1.1.7\""));
    }

    @Test
    public void thePageOpensTheProfileEditor() {
        openOrders();
        post("{\"methodName\":\"handleOpenProfilePage\",\"callBackID\":\"cb3\"}");
        Activity next = run.next(web);
        assertTrue(String.valueOf(next), next instanceof UserDataActivity);
    }

    @Test
    public void aMethodTheBridgeDoesNotDeclareIsNotRun() {
        openOrders();
        String before = shadowOf(webView).getLastLoadedUrl();
        // public on the page handler, but no bridge method
        assertEquals(before, post("{\"methodName\":\"onPause\"}"));
        assertEquals(before, post("{\"methodName\":\"getMoreJsList\",\"callBackID\":\"cb4\"}"));
        assertTrue(!web.isFinishing());
    }
}
