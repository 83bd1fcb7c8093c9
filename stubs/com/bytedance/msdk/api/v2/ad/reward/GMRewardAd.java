// Stand-in for the GroMore mediation SDK (no registry serves it): a rewarded video that plays to the
// end at once and always rewards.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.StandInAd;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GMRewardAd extends StandInAd {
    private GMRewardedAdListener listener;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotRewardVideo adSlot, GMRewardedAdLoadCallback callback) {
        load(() -> {
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, callback::onRewardVideoLoadFail);
    }

    /**
     * The activity argument is ignored and nothing is drawn, whereas the GroMore SDK plays the
     * rewarded video over that activity.
     */
    public void showRewardAd(Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                shown();
                if (listener != null) {
                    listener.onRewardedAdShow();
                    listener.onRewardVerify(new RewardItem());
                    listener.onVideoComplete();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRewardedAdClosed();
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
