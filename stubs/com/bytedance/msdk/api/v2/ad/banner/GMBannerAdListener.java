// Stand-in for the GroMore mediation SDK (no registry serves it): the events of a shown banner.
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

public interface GMBannerAdListener {
    void onAdClicked();

    void onAdShow();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdShowFail(AdError adError);
}
