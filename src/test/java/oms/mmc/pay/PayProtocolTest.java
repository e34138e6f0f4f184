package oms.mmc.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.signature.ContentCodec;

/**
 * The rules the pay requests rest on: the signed form body, the service content encoding, and
 * reading the pay server's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class PayProtocolTest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    @Before
    public void setUp() {
        PayConfig.appKey = "key-1";
        PayConfig.appSecret = "secret-1";
        PayConfig.testEnv = false;
    }

    @After
    public void tearDown() {
        PayConfig.appKey = "";
        PayConfig.appSecret = "";
    }

    @Test
    public void signedRequestSendsKeyBase64ContentAndMd5OfContentAndSecret() {
        String json = "{\"productid\":\"p1\",\"serverid\":\"s1\"}";
        String content = ContentCodec.encode(json.getBytes(UTF_8));
        assertEquals(json, new String(Base64.decode(content, Base64.DEFAULT), UTF_8));

        String sign = PayConfig.signContent(content);
        assertEquals(32, sign.length());
        assertTrue(sign.matches("[0-9a-f]{32}"));
        // the sign covers the secret: another secret gives another sign
        PayConfig.appSecret = "secret-2";
        assertFalse(sign.equals(PayConfig.signContent(content)));
    }

    @Test
    public void verifyAcceptsOnlyTheSignOfThatContent() {
        String content = ContentCodec.encode("{\"orderid\":\"o1\"}".getBytes(UTF_8));
        String sign = PayConfig.signContent(content);
        assertTrue(PayConfig.verify(content, sign));
        assertTrue(PayConfig.verify(content, sign.toUpperCase()));
        assertFalse(PayConfig.verify(content + "x", sign));
        assertFalse(PayConfig.verify(content, null));
    }

    @Test
    public void serviceContentSurvivesItsTransportForm() {
        MMCPayController.ServiceContent sc = new MMCPayController.ServiceContent(3, "{\"name\":\"张三\"}");
        MMCPayController.ServiceContent back = MMCPayController.ServiceContent.parseServiceContent(sc.getContentString());
        assertNotNull(back);
        assertEquals(3, back.getVersion());
        assertEquals("{\"name\":\"张三\"}", back.getContent());
        assertNull(MMCPayController.ServiceContent.parseServiceContent("not base64 json"));
    }

    @Test
    public void orderIdIsTakenFromAVerifiedCreateOrderReply() throws Exception {
        String content = ContentCodec.encode("{\"orderid\":\"A100\"}".getBytes(UTF_8));
        JSONObject reply = new JSONObject().put("content", content).put("sign", PayConfig.signContent(content));
        assertEquals("A100", OrderCallbackDispatcher.getOrderIdFromResult(reply.toString()));

        reply.put("sign", "0000");
        assertNull(OrderCallbackDispatcher.getOrderIdFromResult(reply.toString()));
        assertNull(OrderCallbackDispatcher.getOrderIdFromResult("not json"));
    }

    @Test
    public void orderCallbacksHearTheOrderInTurn() {
        final List<String> heard = new ArrayList<>();
        List<MMCPayController.OnOrderCallBack> callbacks = new ArrayList<>();
        callbacks.add(new MMCPayController.OnOrderCallBack() {
            @Override
            public void callback(String orderId, int backResult) {
                heard.add("a:" + orderId + ":" + backResult);
            }
        });
        callbacks.add(new MMCPayController.OnOrderCallBack() {
            @Override
            public void callback(String orderId, int backResult) {
                heard.add("b:" + orderId + ":" + backResult);
            }
        });
        OrderCallbackDispatcher.dispatch(callbacks, "o9", 1);
        assertEquals("[a:o9:1, b:o9:1]", heard.toString());
    }

    @Test
    public void serverRepliesParseIntoStatusAndContent() {
        OrderAsync.BaseData ok = OrderAsync.parseResponse("{\"status\":1,\"content\":\"c\"}");
        assertTrue(ok.isSuccess());
        assertEquals("c", ok.getContent());
        OrderAsync.BaseData broken = OrderAsync.parseResponse("<html>");
        assertEquals(0, broken.getStatus());
        assertEquals("<html>", broken.getContent());
        assertFalse(OrderAsync.createEmptyResponse().isSuccess());
    }

    @Test
    public void orderInfoNeedsAnOrderIdAndReadsPaidAndLocked() {
        OrderInfo info = OrderInfo.toOrderInfo("{\"code\":200,\"data\":{\"id\":\"o1\",\"app_id\":\"app\","
                + "\"product_prototype_id\":\"p\",\"attributes\":{\"k\":1},\"is_paid\":true,\"is_locked\":false}}");
        assertNotNull(info);
        assertEquals("o1", info.getData().getId());
        assertEquals("app", info.getData().getAppId());
        assertEquals("p", info.getData().getProductId());
        assertEquals("{\"k\":1}", info.getData().getJsonAttributes());
        assertTrue(info.getData().getIsPaid());
        assertFalse(info.getData().getIsLocked());
        assertNull(OrderInfo.toOrderInfo("{\"code\":200,\"data\":{}}"));
        assertNull(OrderInfo.toOrderInfo(""));
    }

    @Test
    public void chargeRepliesSucceedOnlyForTheAskedChannelWithItsFields() {
        WayPayInfo.AliPayInfo ali = WayPayInfo.AliPayInfo.toAliPayInfo(
                "{\"code\":200,\"data\":{\"channel_mark\":\"alipay_app\",\"content\":\"app_id=1&sign=x\"}}", "alipay_app");
        assertTrue(ali.success());
        assertEquals("app_id=1&sign=x", ali.getContent());
        assertFalse(WayPayInfo.AliPayInfo.toAliPayInfo(
                "{\"code\":200,\"data\":{\"channel_mark\":\"wechat_app\",\"content\":\"x\"}}", "alipay_app").success());

        WayPayInfo.WxInfo wx = WayPayInfo.WxInfo.toWxInfo(
                "{\"code\":200,\"data\":{\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}",
                "wechat_app");
        assertTrue(wx.success());
        assertTrue(wx.getOrderContent().contains("\"prepayid\":\"wx1\""));

        WayPayInfo.UnionInfo union = WayPayInfo.UnionInfo.toUnionInfo("{\"code\":500,\"data\":{\"tn\":\"t\"}}", "union_app");
        assertFalse(union.success());
        assertNull(WayPayInfo.WxH5Info.toWxH5Info("oops", "wechat_h5"));
    }
}
