/*
 * Checks sign-in and payment answers when no payment app is installed: the game answers ""
 * whenever it cannot go on, and only a successful WeChat response gives data. Orders for the "wx"
 * channel come from URLs on the local server started before each test. The tests call GetWxRespone
 * themselves to play the payment app's answers. The "ali" channel takes the order JSON as its
 * argument and answers "" at once when that JSON is bad.
 */
package com.ralnovia.ctr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnovia.PluginTest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.List;

import localserver.LocalServer;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class PaymentTest extends PluginTest {
    @Before
    public void initPayment() throws Exception {
        LocalServer.start(18080);
        game.GetAdData();
    }

    @Test
    public void loginWithoutWeChatAnswersEmpty() {
        game.OpenFeedBack("https://work.weixin.qq.com/kfid/kf1"); // no WeChat: nothing to see, nothing thrown
        game.Login("kf");
        // Without WeChat, login answers empty text.
        assertEquals(List.of(""), messages("onLogin"));
    }

    @Test
    public void signInAnswerGivesTheCodeOnlyWhenOk() {
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "c1";
        game.GetWxRespone(ok);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancel.code = "c2";
        game.GetWxRespone(cancel);
        // Only the ERR_OK response hands its code on; the cancelled one answers "" even though it
        // carries a code.
        assertEquals(List.of("c1", ""), messages("onLogin"));
    }

    @Test
    public void wxPayOrdersFromTheServerAndAnswersOnlyWhenWeChatPaid() throws Exception {
        game.Pay("item7", "u1", "http://127.0.0.1:18080/order", "wx", "app");
        assertEquals(List.of(""), await("onPay", 1, 6000)); // the order came, WeChat can't be had
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        game.GetWxRespone(paid);
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        game.GetWxRespone(failed);
        List<String> pay = messages("onPay");
        assertEquals(3, pay.size());
        // The paid answer reads user|item|BUNDLE|order id, with u1 and item7 from the Pay call and
        // an order id that ends in the item.
        assertTrue(pay.get(1), pay.get(1).matches("u1\\|item7\\|BUNDLE\\|ORD\\d+-item7"));
        // Any other error code answers "".
        assertEquals("", pay.get(2));
    }

    @Test
    public void failedOrderRequestAnswersEmpty() throws Exception {
        game.Pay("item7", "u1", "http://127.0.0.1:1/order", "wx", "app"); // nothing listens
        game.Pay("item7", "u1", "http://127.0.0.1:18080/feedback", "wx", "app"); // JSON, but no order
        game.Pay("item7", "u1", "http://127.0.0.1:18080/none", "wx", "app"); // 404
        // An unreachable port, JSON without an order and a 404 each answer ""; 12 s leaves room
        // for all three requests.
        assertEquals(List.of("", "", ""), await("onPay", 3, 12000));
    }

    @Test
    public void aliPayAnswersEmptyWithoutAlipayAndAtOnceOnBadOrders() throws Exception {
        game.Pay("item7", "u1", "not json", "ali", "app");
        game.Pay("item7", "u1", "{\"orderid\":\"A1\"}", "ali", "app");
        // An unparseable order and an order without orderInfo both answer before any wait.
        assertEquals(List.of("", ""), messages("onPay"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)); // no "duplicate" answer from Alipay
        game.Pay("item7", "u1", "{\"orderid\":\"A1\",\"orderInfo\":\"app_id=1&biz_content=x\"}", "ali", "app");
        // A complete order still answers "" when no Alipay app is there to take it.
        assertEquals(List.of("", "", ""), await("onPay", 3, 6000));
    }
}
