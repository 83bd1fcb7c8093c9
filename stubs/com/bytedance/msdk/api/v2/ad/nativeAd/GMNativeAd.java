// Stand-in for the GroMore mediation SDK (no registry serves it): a native express ad whose view is
// a plain coloured view.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.view.View;

import com.bytedance.msdk.api.StandInAd;
import com.bytedance.msdk.api.v2.GMDislikeCallback;

public class GMNativeAd extends StandInAd {
    private GMNativeExpressAdListener listener;
    private GMDislikeCallback dislikeCallback;
    private View expressView;

    GMNativeAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
        loaded();
        expressView = newSolidView();
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    public View getExpressView() {
        return expressView;
    }

    /** Reports the view's current size as rendered, then the show. */
    public void render() {
        post(new Runnable() {
            @Override
            public void run() {
                shown();
                if (listener != null) {
                    listener.onRenderSuccess(expressView.getWidth(), expressView.getHeight());
                    listener.onAdShow();
                }
            }
        });
    }

    public void destroy() {
        release(expressView);
        expressView = null;
        listener = null;
        dislikeCallback = null;
    }
}
