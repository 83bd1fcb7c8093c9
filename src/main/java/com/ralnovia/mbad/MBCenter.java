/*
 * Sets up the mediation ad SDK once per process for a Unity app. init assigns a random user ID,
 * reads a local JSON config from the assets, builds a GMAdConfig with the app name and a fixed
 * privacy configuration, and passes it to GMMediationAdSdk.initialize. After that, it asks
 * MdidSdkHelper for device identifiers and, when they are supported, resends the same privacy
 * settings with the OAID added. The static isInit flag is the only guard against repeat
 * initialisation.
 */
package com.ralnovia.mbad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MBCenter {
    private static boolean isInit = false;
    public static String userID = "";
    /**
     * Does nothing after a successful call. isInit is set only after initialize returns, so a call
     * that throws leaves it false and a later call tries again.
     */
    public static void init(Context context, String appId) {
        if (isInit) return;
        // Assigned on every call that gets past the isInit check.
        userID = getRandomString(8);
        JSONObject jsonObject = null;
        try {
            // A missing or empty asset yields "", which JSONObject rejects with a JSONException;
            // the SDK then receives a null local config.
            jsonObject = new JSONObject(getCustomLocalConfig("androidlocalconfig.json", context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GMAdConfig config = new GMAdConfig.Builder()
                .setAppId(appId)
                .setAppName(getAppName(context))
                .setDebug(false)
                .setOpenAdnTest(false)
                .setPangleOption(new GMPangleOption.Builder()
                        .setDirectDownloadNetworkType(4, 1, 2, 3, 5)
                        .build())
                .setPrivacyConfig(new GMPrivacyConfig() {
                    // Only Wi-Fi state is allowed; location, phone state, external storage writes
                    // and MAC address are all refused. setOAID sends these same flags again, so
                    // any change here must be repeated there.
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseMacAddress() {
                        return false;
                    }
                })
                .setCustomLocalConfig(jsonObject)
                .build();
        GMMediationAdSdk.initialize(context, config);
        isInit = true;
        // Runs after initialize because the identifier callback calls updatePrivacyConfig on the
        // SDK.
        setOAID();
    }

    private static void setOAID() {
        // Uses UnityPlayer.currentActivity, not the context that was passed to init.
        MdidSdkHelper.InitSdk(UnityPlayer.currentActivity, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                // The OAID is forwarded only when the device reports support and supplies an
                // IdSupplier; otherwise the privacy config set in init stays in place.
                if (idSupplier != null && b) {
                    GMMediationAdSdk.updatePrivacyConfig(new GMPrivacyConfig() {
                        @Override
                        public boolean isCanUseLocation() {
                            return false;
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            return true;
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseMacAddress() {
                            return false;
                        }

                        @Override
                        public String getDevOaid() {
                            return idSupplier.getOAID();
                        }
                    });
                }
            }
        });
    }

    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return "app";
    }

    /**
     * Each character is drawn independently from 36 symbols with java.util.Random, so a length of
     * 8 gives 36^8, about 2.8 trillion, possible strings. A length of 0 returns an empty string.
     */
    private static String getRandomString(int length){
        Random random = new Random();
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuffer stringBuffer = new StringBuffer();
        int number;
        for (int i = 0; i < length; i++){
            number=random.nextInt(str.length());
            stringBuffer.append(str.charAt(number));
        }
        return stringBuffer.toString();
    }

    public static void getPermission()
    {
        // Asks the SDK to request its needed permissions against the current Unity activity.
        GMMediationAdSdk.requestPermissionIfNecessary(UnityPlayer.currentActivity, new int[]{3});
    }

    /**
     * Joins the asset's lines with their line breaks dropped. On an IOException it returns
     * whatever was read so far, which is "" when the file can't be opened.
     */
    public static String getCustomLocalConfig(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
