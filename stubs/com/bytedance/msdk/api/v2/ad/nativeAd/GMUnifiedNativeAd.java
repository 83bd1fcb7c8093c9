// Stand-in for the GroMore mediation SDK (no registry serves it): the loader of native express ads,
// which answers with one ad.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.Collections;

public class GMUnifiedNativeAd extends StandInAd {
    public GMUnifiedNativeAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadAd(GMAdSlotNative adSlot, GMNativeAdLoadCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                AdError error = loadError();
                if (error != null) {
                    callback.onAdLoadedFail(error);
                    return;
                }
                callback.onAdLoaded(Collections.singletonList(new GMNativeAd(activity, adUnitId)));
            }
        });
    }

    public void destroy() {
        release(null);
    }
}
