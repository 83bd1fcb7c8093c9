// Stand-in for the GroMore mediation SDK (no registry serves it): a full-screen video that plays to
// the end at once.
package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public class GMFullVideoAd extends StandInAd {
    private GMFullVideoAdListener listener;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotFullVideo adSlot, GMFullVideoAdLoadCallback callback) {
        load(() -> {
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        }, callback::onFullVideoLoadFail);
    }

    /**
     * The activity argument is ignored and nothing is drawn, whereas the GroMore SDK plays the
     * video over that activity.
     */
    public void showFullAd(Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                shown();
                if (listener != null) {
                    listener.onFullVideoAdShow();
                    listener.onVideoComplete();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFullVideoAdClosed();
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
