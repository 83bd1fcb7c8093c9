package com.ralnovia.ctr;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.fmsd.ad.toutiao.R;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;

/**
 * UMeng statistics and remote config. The config values come from the defaults in
 * res/xml/umeng_config_defaults.xml until fresh config from UMeng's server becomes active.
 */
public class UMeng
{
    public interface ParasCallback
    {
        void result(String ok);
    }

    // How long getParas waits for fresh config before answering from what is at hand.
    private static final long PARAS_WAIT = 5000;

    private static UMeng single = new UMeng();
    public static UMeng getInstance()
    {
        return single;
    }

    private ParasCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMeng()
    {

    }

    public void initParas()
    {
        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build());
        UMRemoteConfig.getInstance().setDefaults(R.xml.umeng_config_defaults);
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onFetchComplete()
            {
                UMRemoteConfig.getInstance().activeFetchConfig();
            }

            @Override
            public void onActiveComplete()
            {
                answer(callback, "1");
            }
        });
    }

    public void init()
    {
        Activity a = Unity.getInstance().currentActivity();
        try
        {
            ApplicationInfo appInfo = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = appInfo.metaData.getString("UMENG_APPKEY");
            String channel = appInfo.metaData.getString("UMENG_CHANNEL");
            UMConfigure.preInit(a.getApplication(), appKey, channel);
            UMConfigure.init(a.getApplication(), appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Answers "1" when fresh config becomes active. When none comes in time, "0" if config values
     * are at hand and "retry" if there are none.
     */
    public void getParas(ParasCallback cb)
    {
        callback = cb;
        handler.postDelayed(() -> answer(cb, getParasSingle("ad") != null ? "0" : "retry"), PARAS_WAIT);
    }

    private synchronized void answer(ParasCallback cb, String ok)
    {
        if (cb == null || cb != callback)
            return;
        callback = null;
        cb.result(ok);
    }

    public String getParasSingle(String key)
    {
        return UMRemoteConfig.getInstance().getConfigValue(key);
    }
}
