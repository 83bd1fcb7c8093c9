// Stand-in for the GroMore mediation SDK (no registry serves it): an interstitial that is shown and
// closed at once.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class GMInterstitialFullAd extends StandInAd {
    private GMInterstitialFullAdListener listener;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotInterstitialFull adSlot, GMInterstitialFullAdLoadCallback callback) {
        load(() -> {
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        }, callback::onInterstitialFullLoadFail);
    }

    /**
     * The activity argument is ignored and nothing is drawn, whereas the GroMore SDK shows the
     * interstitial over that activity.
     */
    public void showAd(Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                shown();
                if (listener != null) {
                    listener.onInterstitialFullShow();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onInterstitialFullClosed();
                        }
                    }
                });
            }
        });
    }

    public void destroy() {
        release(null);
        listener = null;
    }
}
