/*
 * Connects the game to the WeChat open SDK for sign-in, payment and customer-service chat, and
 * sends the outcome back to Unity. init must run first: it stores the Unity receiver name and
 * builds the SDK handle from the app's meta-data, which the other calls rely on. For payment, pay
 * asks the game's order server for a signed order, keeps it in oi and hands it to WeChat. respone
 * later turns the SDK's answer into an onLogin or onPay message, reading oi to build the payment
 * payload.
 */
package com.ralnovia.ctr;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat sign-in, payment and customer-service chat through the WeChat open SDK.
 */
public class WXCenter
{
    /**
     * The Unity object that receives onLogin and onPay; "" until init sets it.
     */
    private String unityADobject = "";

    /**
     * The last order handed to WeChat; each new pay replaces it, and respone reads it when the
     * payment answer comes.
     */
    private ALICenter.OrderInfo oi = null;

    private IWXAPI iwxapi;

    private Bundle metaData;

    private String appID;

    private static WXCenter single = new WXCenter();
    public static WXCenter getInstance()
    {
        return single;
    }
    private WXCenter()
    {

    }

    public void init(String unityADobject)
    {
        this.unityADobject = unityADobject;
        Activity a = UnityPlayer.currentActivity;
        try
        {
            metaData = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Every "ID" in the meta-data value is removed, so a value IDabc becomes abc.
            appID = metaData.getString("WX_APPID").replace("ID", "");
            iwxapi = WXAPIFactory.createWXAPI(a, appID, true);
            iwxapi.registerApp(appID);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public void login(String kf)
    {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = kf;
        // With no SDK handle, because init did not run or failed, or with a refused request, Unity
        // gets an empty onLogin at once, the same answer as a failed sign-in.
        if (iwxapi == null || !iwxapi.sendReq(req))
        {
            Unity.getInstance().UnitySendMessage(unityADobject, "onLogin", "");
        }
    }

    /**
     * A sign-in answer becomes onLogin with the auth code, or "" on any error code. A payment
     * answer becomes onPay with unionid|itemID|type|orderID of the kept order, e.g.
     * u1|gem|BUNDLE|o9. It is "" on error or when no order was kept. Other answer types send
     * nothing.
     */
    public void respone(BaseResp baseResp)
    {
        boolean ok = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH)
        {
            Unity.getInstance().UnitySendMessage(unityADobject, "onLogin", ok ? ((SendAuth.Resp) baseResp).code : "");
        }
        else if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            if (ok && oi != null)
            {
                Unity.getInstance().UnitySendMessage(unityADobject, "onPay", oi.unionid + "|" + oi.itemID + "|" + oi.type + "|" + oi.orderID);
            }
            else
            {
                Unity.getInstance().UnitySendMessage(unityADobject, "onPay", "");
            }
        }
    }

    /**
     * Asks the game's order server at url for an order, then hands it to WeChat. Any failure on
     * the way answers onPay with "".
     */
    public void pay(final String itemID, final String unionid, String url, String appName)
    {
        HashMap<String, String> bodies = new HashMap<String, String>();
        bodies.put("itemID", itemID);
        bodies.put("unionid", unionid);
        bodies.put("appName", appName);
        DownWS ws = new DownWS(5000, "POST", bodies);
        ws.FreedomLoadTask(new DownWS.FreedomCallback() {
            @Override
            public void dataLoaded(String s, String status)
            {
                try
                {
                    // A status other than "ready" is thrown into the same catch as bad JSON, so
                    // every failure before sending ends in a single empty onPay.
                    if (!status.equals("ready"))
                        throw new JSONException(status);
                    JSONObject obj = new JSONObject(s);
                    // OrderInfo is an inner class of ALICenter, so it is made through that
                    // singleton; type is always BUNDLE for WeChat orders.
                    ALICenter.OrderInfo order = ALICenter.getInstance().new OrderInfo();
                    order.itemID = itemID;
                    order.orderID = obj.getString("orderid");
                    order.type = "BUNDLE";
                    order.unionid = unionid;
                    PayReq req = new PayReq();
                    req.appId = appID;
                    req.partnerId = obj.getString("partnerid");
                    req.prepayId = obj.getString("prepayid");
                    req.nonceStr = obj.getString("noncestr");
                    req.timeStamp = obj.getString("timestamp");
                    req.packageValue = obj.getString("package");
                    req.sign = obj.getString("sign");
                    // oi is set before sendReq, so the order is already in place when respone
                    // receives the payment answer.
                    oi = order;
                    if (!iwxapi.sendReq(req))
                    {
                        Unity.getInstance().UnitySendMessage(unityADobject, "onPay", "");
                    }
                }
                catch (JSONException e)
                {
                    Unity.getInstance().UnitySendMessage(unityADobject, "onPay", "");
                }
            }
        });
        ws.execute(url);
    }

    public void openFeedBack(String url)
    {
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        // metaData and iwxapi both come from init, so this needs init to have run.
        req.corpId = metaData.getString("WX_CORPID");
        req.url = url;
        iwxapi.sendReq(req);
    }
}
