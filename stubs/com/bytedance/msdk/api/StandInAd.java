// Stand-in for the GroMore mediation SDK (no registry serves it): what every stand-in ad kind shares.
package com.bytedance.msdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

/**
 * Callbacks arrive later on the main thread, and none arrives once the ad is destroyed. A load
 * fails when the ad unit id is null or empty. Ads come from one stand-in network.
 */
public abstract class StandInAd {
    /** The platform id reported for the stand-in network. */
    protected static final int PLATFORM_ID = 1;
    /** The price the stand-in network bids for every ad. */
    protected static final String PRE_ECPM = "0.00";
    protected static final int ERROR_NO_AD_UNIT_ID = 1;
    protected static final int ERROR_NO_CONTAINER = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected Activity activity;
    protected final String adUnitId;
    private GMAdEcpmInfo showEcpm;
    private String preEcpm;
    private boolean destroyed = false;

    protected StandInAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public GMAdEcpmInfo getShowEcpm() {
        return showEcpm;
    }

    protected void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    protected void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    runnable.run();
                }
            }
        }, delayMillis);
    }

    /** Answers a load later on the main thread: a failure when the ad unit id is null or empty. */
    protected void load(Runnable onLoaded, Consumer<AdError> onFailed) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    onFailed.accept(new AdError(ERROR_NO_AD_UNIT_ID, "ad unit id is null or empty"));
                    return;
                }
                loaded();
                onLoaded.run();
            }
        });
    }

    protected void loaded() {
        preEcpm = PRE_ECPM;
    }

    protected void shown() {
        showEcpm = new GMAdEcpmInfo(PLATFORM_ID, adUnitId, preEcpm);
    }

    protected View newSolidView() {
        View view = new View(activity);
        view.setBackgroundColor(Color.BLUE);
        return view;
    }

    /** Marks the ad destroyed and takes the given view, if any, out of its parent. */
    protected void release(View view) {
        destroyed = true;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        activity = null;
        showEcpm = null;
        preEcpm = null;
    }
}
