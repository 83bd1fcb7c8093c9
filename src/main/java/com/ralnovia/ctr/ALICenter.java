/*
 * Starts an Alipay payment from a JSON order and reports the outcome to a Unity object through
 * onPay messages. The singleton stores the Unity object name in init, which must run before pay so
 * messages reach the right target. pay parses the order on the caller's thread, then runs the
 * blocking PayTask call on a new thread and sends either the order details or an empty string.
 */
package com.ralnovia.ctr;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ALICenter
{
    public class OrderInfo
    {
        public String orderID = "";
        public String itemID = "";
        public String type = "";
        public String unionid = "";
    }
    private String unityADobject = "";

    private OrderInfo oi = null;

    private IWXAPI iwxapi;

    private static ALICenter single = new ALICenter();
    public static ALICenter getInstance()
    {
        return single;
    }
    private ALICenter()
    {

    }

    public void init(String unityADobject)
    {
        this.unityADobject = unityADobject;

    }
	
	/**
	 * orderJson must hold "orderid" and "orderInfo"; invalid JSON or either key missing sends an
	 * empty onPay and starts no payment.
	 */
	public void pay(final String itemID,final String unionid,String orderJson)
    {
        JSONObject obj;
        try {
            obj = new JSONObject(orderJson);
        } catch (JSONException e) {
            Unity.getInstance().UnitySendMessage(unityADobject, "onPay", "");
            return;
        }
        final Activity a = UnityPlayer.currentActivity;
        try {
            oi = new OrderInfo();
            oi.itemID = itemID;
            oi.orderID = obj.getString("orderid");
            oi.type = "BUNDLE";
            oi.unionid = unionid;
            final String orderInfo = obj.getString("orderInfo");
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(a);
                    // payV2 blocks until the payment flow ends, so it runs here on a separate
                    // thread instead of the caller's.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Iterator<String> keys = result.keySet().iterator();
                    while (keys.hasNext()){
                        String key = keys.next();
                        if(key.equals("resultStatus")){
                            // Only status "9000" sends success, e.g. unionid "u1", item "gem",
                            // order "o9" gives "u1|gem|BUNDLE|o9"; other statuses send "", and a
                            // result with no resultStatus key sends nothing.
                            if (result.get(key).equals("9000")){
                                Unity.getInstance().UnitySendMessage(unityADobject, "onPay", oi.unionid + "|" + oi.itemID + "|" + oi.type+ "|" + oi.orderID);
                            }else{
                                Unity.getInstance().UnitySendMessage(unityADobject, "onPay", "");
                            }
                        }
                    }
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();


        } catch (JSONException e) {
            Unity.getInstance().UnitySendMessage(unityADobject, "onPay", "");
        }
    }
}
