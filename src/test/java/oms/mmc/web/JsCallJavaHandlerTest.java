package oms.mmc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The single-entry JS bridge: postMessage picks the bridge method by name and by which of params
 * and callBackID the page sent, and answers through the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class JsCallJavaHandlerTest {

    private WebView webView;
    private JsCallJavaHandler handler;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        WebIntentParams params = new WebIntentParams();
        params.setUserName("小暖");
        handler = new JsCallJavaHandler(activity, null, webView, params);
    }

    @Test
    public void aMessageWithACallbackIdAnswersThatCallback() {
        handler.postMessage("{\"methodName\":\"getUserInfo\",\"callBackID\":\"cb1\"}");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:cb1('"));
        assertTrue(url, url.contains("\"status\":1"));
        assertTrue(url, url.contains("小暖"));
    }

    @Test
    public void theNewPagesGetTheirAnswerThroughTheEventBridge() {
        handler.webIntentParams.setNwVersion("2");
        handler.postMessage("{\"methodName\":\"getUserInfo\",\"params\":\"{}\",\"callBackID\":\"cb2\"}");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:MMCWKEventWeb.callJsFunc('cb2', '"));
        assertTrue(url, url.contains("小暖"));
    }

    @Test
    public void unknownMethodsAndBrokenMessagesDoNothing() {
        handler.postMessage("{\"methodName\":\"finish\"}");
        handler.postMessage("{\"methodName\":\"getUserJson\",\"callBackID\":\"x\"}");
        handler.postMessage("not json");
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aCallbackIdIsEscapedIntoAQuotedJsString() {
        handler.postMessage("{\"methodName\":\"getDeviceInfo\",\"callBackID\":\"cb3\"}");
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(0, url.indexOf("javascript:cb3('"));
        assertTrue(url, url.endsWith("')"));
    }
}
