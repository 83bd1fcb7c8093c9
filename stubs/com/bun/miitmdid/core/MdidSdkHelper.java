// Stand-in for the MSA OAID SDK (a device service no registry serves): answers by callback with
// an OAID for this device, derived from its ANDROID_ID so that it stays the same between calls.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper
{
    /** The answer comes by callback. */
    public static final int INFO_RESULT_CALLBACK = 1008614;

    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        listener.OnSupport(true, () -> oaid);
        return INFO_RESULT_CALLBACK;
    }
}
