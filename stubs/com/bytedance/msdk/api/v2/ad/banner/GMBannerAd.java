// Stand-in for the GroMore mediation SDK (no registry serves it): a banner that is a plain coloured
// view, shown once it is attached to a window.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.StandInAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

/**
 * A load answers later on the main thread; the view is made then, and onAdShow fires one
 * main-thread turn after its first attach to a window. getBannerView gives null before a load and
 * after destroy.
 */
public class GMBannerAd extends StandInAd {
    private GMBannerAdListener listener;
    private View bannerView;

    public GMBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotBanner adSlot, GMBannerAdLoadCallback callback) {
        load(() -> {
            bannerView = newSolidView();
            bannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            shown();
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
            callback.onAdLoaded();
        }, callback::onAdFailedToLoad);
    }

    public View getBannerView() {
        return bannerView;
    }

    public void destroy() {
        release(bannerView);
        bannerView = null;
        listener = null;
    }
}
