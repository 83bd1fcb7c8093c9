// Stand-in for the GroMore mediation SDK (no registry serves it): the events of a shown splash ad.
package com.bytedance.msdk.api.v2.ad.splash;

import com.bytedance.msdk.api.AdError;

public interface GMSplashAdListener {
    void onAdShowFail(AdError adError);

    void onAdSkip();

    void onAdDismiss();

    void onAdShow();

    void onAdClicked();
}
