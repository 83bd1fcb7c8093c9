// Stand-in for the GroMore mediation SDK (no registry serves it): what the app lets the SDK use.
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {
    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUseMacAddress();

    public String getDevOaid() {
        return null;
    }
}
