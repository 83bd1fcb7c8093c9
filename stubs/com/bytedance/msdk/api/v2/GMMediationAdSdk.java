// Stand-in for the GroMore mediation SDK (no registry serves it): setup, privacy and permissions.
package com.bytedance.msdk.api.v2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {
    private static final int PERMISSION_REQUEST_CODE = 1;

    private static GMAdConfig config;
    private static GMPrivacyConfig privacyConfig;

    /**
     * Only stores the config and its privacy settings and does nothing with the context, unlike
     * the GroMore SDK, which sets up its ad networks when initialized.
     */
    public static void initialize(Context context, GMAdConfig config) {
        GMMediationAdSdk.config = config;
        privacyConfig = config.privacyConfig;
    }

    public static void updatePrivacyConfig(GMPrivacyConfig privacyConfig) {
        GMMediationAdSdk.privacyConfig = privacyConfig;
    }

    /** Asks the activity for the permissions of the given codes that it does not hold yet. */
    public static void requestPermissionIfNecessary(Activity activity, int[] codes) {
        List<String> permissions = new ArrayList<>();
        for (int code : codes) {
            String permission = permissionOf(code);
            if (permission != null
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (!permissions.isEmpty()) {
            activity.requestPermissions(permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    private static String permissionOf(int code) {
        switch (code) {
            case 1:
                return "android.permission.READ_PHONE_STATE";
            case 2:
                return "android.permission.ACCESS_COARSE_LOCATION";
            case 3:
                return "android.permission.WRITE_EXTERNAL_STORAGE";
            default:
                return null;
        }
    }
}
