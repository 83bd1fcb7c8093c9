/*
 * Bridges Unity calls to Android features: toasts, browser intents, manifest meta-data lookups,
 * installed-package checks, OAID lookup, privacy and identity dialogs, payments, login and ad
 * control. Most methods forward to a singleton such as AdController, WXCenter, UMeng or ALICenter
 * and return its result directly. Asynchronous results go back to Unity as messages addressed to
 * the static unityObjectName, so Init must be called first or messages target an empty name.
 */
package com.ralnovia.ctr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ralnovia.Leopard.CommonUtil;
import com.ralnovia.Leopard.LeopardFeedback;
import com.ralnovia.mbad.MBCenter;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.fm.gq.permissioncheck.PCM;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class GameController
{
    /**
     * Static, so every GameController instance shares the one target name last passed to Init.
     */
    public static String unityObjectName = "";
    public void Init(String objName)
    {
        unityObjectName = objName;
    }

    /**
     * Toasts must be created on a thread with a Looper, so the call is posted to the activity's UI
     * thread.
     */
    public void OpenToast(String text)
    {
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Toast.makeText(a.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	/**
	 * Starts an ACTION_VIEW intent for the URL on the UI thread; the system picks the app that
	 * handles it.
	 */
	public void OpenBrowser(String url)
    {
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {

                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                a.startActivity(i);
            }
        });
    }
	
	/**
	 * Returns the UMENG_CHANNEL meta-data value, or "" if the package lookup fails.
	 */
	public String GetUmengChannel()
    {
        String appChannel = "";
        Activity a = UnityPlayer.currentActivity;
        try {
            appChannel = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            Log.i("unity",appChannel);
        }catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return appChannel;
    }
	
	/**
	 * Falls back to "1.0.0" when the package info lookup fails.
	 */
	public String GetVersion()
    {
        Activity a = UnityPlayer.currentActivity;
        try {
            return a.getPackageManager().getPackageInfo(a.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return "1.0.0";
    }
	
	public String GetWXID()
    {
        Activity a = UnityPlayer.currentActivity;
        String appID = "";
        try
        {
            appID = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("WX_APPID");
            // Strips every "ID" substring from WX_APPID, e.g. "ID12ab" becomes "12ab"; a failed
            // lookup returns "".
            appID = appID.replace("ID", "");

        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return appID;
    }
	
	/**
	 * Linear scan of all installed packages for an exact package-name match; a null list reports
	 * false.
	 */
	public boolean IsInstallApp(String pkg)
    {
        boolean isInstall = false;
        List<PackageInfo> list = UnityPlayer.currentActivity.getPackageManager().getInstalledPackages(0);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (pkg.equals(list.get(i).packageName)) {
                    isInstall = true;
                    break;
                }
            }
        }
        return isInstall;
    }
	
	/**
	 * Passes the WeChat response object to WXCenter.respone unchanged.
	 */
	public void GetWxRespone(BaseResp baseResp)
    {
        WXCenter.getInstance().respone(baseResp);
    }
	
	public void GetOAID()
    {
        // The listener sends the OAID to onGetOAID when supported, and "none" when unsupported or
        // no supplier is given.
        int initResult = MdidSdkHelper.InitSdk(UnityPlayer.currentActivity, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                if(idSupplier == null || !b)
                {
                    Unity.getInstance().UnitySendMessage(unityObjectName,"onGetOAID","none");
                    return;
                }
                Unity.getInstance().UnitySendMessage(unityObjectName,"onGetOAID",idSupplier.getOAID());
            }
        });

        // For codes 1008612, 1008613, 1008611 and 1008615 "none" is sent at once; 1008614 and any
        // unlisted code send nothing from here, leaving the reply to the listener if it fires.
        if (initResult == 1008612)
        {
            Unity.getInstance().UnitySendMessage(unityObjectName,"onGetOAID","none");
        }
        else if (initResult == 1008613)
        {
            Unity.getInstance().UnitySendMessage(unityObjectName,"onGetOAID","none");
        }
        else if (initResult == 1008611)
        {
            Unity.getInstance().UnitySendMessage(unityObjectName,"onGetOAID","none");
        }
        else if (initResult == 1008614)
        {

        }
        else if (initResult == 1008615)
        {
            Unity.getInstance().UnitySendMessage(unityObjectName,"onGetOAID","none");
        }
    }
	
	/**
	 * Order matters: UMeng.initParas runs first, then AppIDCenter.init, whose callback runs before
	 * it returns, so getParas is requested before UMeng.init on the last line. The success flag is
	 * ignored; only "1", "0" and "retry" from getParas are forwarded to onInitUmeng, and other
	 * values send nothing.
	 */
	public void InitUmeng()
    {

        UMeng.getInstance().initParas();
        AppIDCenter.init(UnityPlayer.currentActivity.getApplication(), success -> {
                UMeng.getInstance().getParas(ok ->
                {
                    if (ok.equals("1"))
                    {
                        Unity.getInstance().UnitySendMessage(unityObjectName,"onInitUmeng","1");
                    }
                    else
                    {
                        if (ok.equals("0"))
                        {
                            Unity.getInstance().UnitySendMessage(unityObjectName,"onInitUmeng","0");
                        }
                        else if (ok.equals("retry"))
                        {
                            Unity.getInstance().UnitySendMessage(unityObjectName,"onInitUmeng","retry");
                        }
                    }
                });
        });
        UMeng.getInstance().init();
    }
	
	public String GetUmengParas(String key)
    {
        return UMeng.getInstance().getParasSingle(key);
    }
	
	public void GetAdData()
    {
        AdController.getInstance().GetData(unityObjectName);
    }
	
	public String RetryAdData()
    {
        return AdController.getInstance().RetryData();
    }
	
	/**
	 * Calls PCM.lunchPC with the application context; passing sends onShowPrivacy "1", closing
	 * sends "0" and finishes the current activity.
	 */
	public void ShowPrivacy()
    {
        PCM.lunchPC(UnityPlayer.currentActivity.getApplication(), 2, 1, new PCM.Result() {
            @Override
            public void onPass() {
                Unity.getInstance().UnitySendMessage(unityObjectName,"onShowPrivacy","1");
            }

            @Override
            public void onClose() {
                Unity.getInstance().UnitySendMessage(unityObjectName,"onShowPrivacy","0");
                UnityPlayer.currentActivity.finish();
            }
        });
    }
	
	public void OpenFeedBack(String url)
    {
        WXCenter.getInstance().openFeedBack(url);
    }
	
	public void Login(String kf)
    {
        WXCenter.getInstance().login(kf);
    }

    /**
     * Only finishes the current Unity activity; no account state is touched here.
     */
    public void Logoff()
    {
        UnityPlayer.currentActivity.finish();
    }
	
	/**
	 * payType must equal "wx" exactly to reach WXCenter; any other value, including other
	 * capitalization, goes to ALICenter, which reads url as the order JSON.
	 */
	public void Pay(String itemID,String unionid,String url,String payType,String appName)
    {
        if(payType.equals("wx"))
        {
            WXCenter.getInstance().pay(itemID,unionid,url,appName);
        }
        else
        {
            ALICenter.getInstance().pay(itemID,unionid,url);
        }
    }

	public void ShowSplash()
    {
        AdController.getInstance().showSplash();
    }
	
	/**
	 * Always requests the banner with "TOP" alignment.
	 */
	public void ShowBanner()
    {
        AdController.getInstance().showBanner("TOP");
    }
	
	public void HideBanner(boolean b)
    {
        AdController.getInstance().hideBanner(b);
    }
	
	public void ShowInter()
    {
        AdController.getInstance().showInter();
    }
	
	public void InitNative()
    {
        AdController.getInstance().initNative();
    }
	
	/**
	 * Forwards the four margins in the same top, bottom, left, right order it receives them.
	 */
	public void ShowNative(int top,int bottom,int left,int right)
    {
        AdController.getInstance().showNative(top,bottom,left,right);
    }
	
	public void CloseNative()
    {
        AdController.getInstance().closeNative();
    }
	
	public boolean IsNativeReady()
    {
        return AdController.getInstance().isNativeReady();
    }
	
	public boolean IsVideoReady()
    {
        return AdController.getInstance().isVideoReady();
    }
	
	public void InitVideo()
    {
        AdController.getInstance().initVideo();
    }
	
	public void ShowVideo()
    {
        AdController.getInstance().showVideo();
    }
	
	public boolean IsFullVideoReady()
    {
        return AdController.getInstance().isFullVideoReady();
    }
	
	public void InitFullVideo()
    {
        AdController.getInstance().initFullVideo();
    }
	
	public void ClearADS()
    {
        AdController.getInstance().clearADS();
    }
	
	public void RecoverADS()
    {
        AdController.getInstance().recoverADS();
    }

    /**
     * Shows the identity dialog on the UI thread; only an agreeing answer sends onShowAlert "1",
     * and declining sends no message.
     */
    public void ShowAlert(String telText)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                LeopardFeedback.popIdentityDialog(UnityPlayer.currentActivity,isAgree -> {
                    if(isAgree)
                    {
                        Unity.getInstance().UnitySendMessage(unityObjectName,"onShowAlert","1");
                    }
                });
            }
        });
    }

    /**
     * Returns "" instead of null when CommonUtil has no UID.
     */
    public String GetLeopardUID()
    {
        String uid = CommonUtil.getUID(UnityPlayer.currentActivity);
        if(uid == null)
            uid = "";
        return uid;
    }

   public void GetPermission()
    {
        MBCenter.getPermission();
    }
}
