/*
 * Manages one native express ad from the msdk SDK inside a FrameLayout laid over the activity's
 * content, placed by pixel position and size. Load fetches a single ad from a fresh loader on the
 * UI thread and records the result in state (0 idle, 1 loading, 2 loaded, -1 failed), and isReady
 * reports a loaded ad or else starts a reload. show stores the position and calls SetVisible,
 * which through SetMargins sizes the container, moves the express view into it and renders it.
 * close hides it, and every third close or a dislike selection triggers reload. The optional MNL
 * listener hears of failures, shows and dislike closes, and the view work runs through the
 * activity captured by Load, so Load must run first.
 */
package com.ralnovia.mbad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralnovia.Leopard.FeedbackProperty;
import com.ralnovia.Leopard.LeopardFeedback;
import com.ralnovia.adb.MN;
import com.ralnovia.adb.MNL;
import com.ralnovia.ctr.Unity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.List;
import java.util.Timer;

public class MBN extends MN {

    private Activity activity;
    private GMNativeAd adView;
    private GMUnifiedNativeAd gmn;
    private MNL listener;
    private Timer changeTimer;
    private int changeCount = 4;
    private int state = 0;// 0: idle, 1: loading, 2: loaded, -1: failed
    private FrameLayout layoutView;
    private boolean isShow = false;// whether the ad should be visible
    /**
     * Left offset and offset from the bottom, in pixels, as used for the container margins in
     * SetMargins.
     */
    private int startX, startY;
    /**
     * Image size requested from the SDK in each load.
     */
    private int dpH = 180, dpW = 320;
    /**
     * Static, so every MBN instance shares the last size passed to show.
     */
    public static int width, height;
    /**
     * Counts hides; it is only read for the reload on every third close.
     */
    private int closeCount = 0;

    public MBN() {
        startX = 0;
        startY = 0;
    }

    @Override
    public void SetID(String appID, String nativeID, String adtype) {
        this.appID = appID;
        this.nativeID = nativeID;
        this.adtype = adtype;
    }

    @Override
    public void Load() {
        if (this.state == 1) return;
        if (this.state == 2) return;
        // Only idle or failed instances start a load; the two checks above already cover 1 and 2,
        // so this turns away any other value.
        if(this.state != 0 && this.state != -1) return;
        // Marked as loading before the UI-thread post, so a repeat call made in the meantime
        // returns at the first check.
        this.state = 1;
        activity = Unity.getInstance().currentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A loader kept from an earlier round is destroyed before it is replaced.
                    if (gmn != null) gmn.destroy();
                    gmn = new GMUnifiedNativeAd(activity, nativeID);
                    // Requests one ad of style 1 at dpW by dpH, muted.
                    GMAdSlotNative adSlotNative = new GMAdSlotNative.Builder().setAdStyleType(1).setImageAdSize(dpW, dpH).setAdCount(1).setMuted(true).setVolume(0f).build();
                    gmn.loadAd(adSlotNative, new GMNativeAdLoadCallback() {
                        @Override
                        public void onAdLoaded(List<GMNativeAd> ads) {
                            // A null or empty list counts as a failure, the same as
                            // onAdLoadedFail, so the next isReady retries.
                            if (ads == null || ads.size() == 0) {
                                state = -1;
                                if (listener != null)
                                    listener.OnFailed("MBTNativeView:OnFailed");
                                return;
                            }
                            state = 2;
                            // Only the first ad is used, matching the ad count of 1 in the slot.
                            adView = ads.get(0);
                            adView.setNativeAdListener(new GMNativeExpressAdListener() {
                                @Override
                                public void onAdClick() {
                                }

                                @Override
                                public void onAdShow() {
                                    // The white container background turns opaque only once the ad
                                    // has shown; a render failure sets it back to transparent.
                                    if (layoutView != null) layoutView.getBackground().setAlpha(255);
                                    if (listener != null)
                                        listener.OnShow("MBTNativeView:OnShow");
                                    feedback();
                                }

                                @Override
                                public void onRenderSuccess(float v, float v1) {

                                }

                                @Override
                                public void onRenderFail(View view, String s, int i) {
                                    if (layoutView != null) layoutView.getBackground().setAlpha(0);
                                }
                            });
                            adView.setDislikeCallback(activity, new GMDislikeCallback() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onSelected(int i, String s) {
                                    if (listener != null)
                                        listener.OnClose("MBTNativeView:OnClose");
                                    // After a dislike the ad is torn down and a replacement is
                                    // loaded.
                                    reload();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onRefuse() {

                                }
                            });
                        }

                        @Override
                        public void onAdLoadedFail(AdError adError) {
                            state = -1;
                            if (listener != null)
                                listener.OnFailed("MBTNativeView:OnFailed");
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or loading ends in the failed state with the
                    // container hidden, so the next isReady triggers a reload.
                    state = -1;
                    if (layoutView != null) layoutView.getBackground().setAlpha(0);
                    if (listener != null)
                        listener.OnFailed("MBTNativeView:OnFailed is null ");
                    adView = null;
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // State 2 is the only ready state; idle and failed trigger a reload, while loading just
        // waits.
        if (this.state == 2) return true;
        if (this.state == 0) {
            reload();
            return false;
        } else if (this.state == 1) {
            return false;
        } else if (this.state == -1) {
            reload();
        }
        return false;
    }

    @Override
    public void SetListener(MNL ml) {
        this.listener = ml;
    }

    @Override
    public void show(int startX, int startY, int width, int height) {
        this.startX = startX;
        this.startY = startY;
        // These values are pixels and go straight into the container's LayoutParams in SetMargins.
        this.width = width;
        this.height = height;
        SetVisible(true);
    }

    @Override
    public void close() {
        SetVisible(false);
    }

    @Override
    public boolean isSetListener() {
        return listener != null;
    }

    public void SetVisible(boolean b) {
        // isShow is stored before the UI work is posted and SetMargins reads it when its runnable
        // runs, so a later hide wins over an earlier show.
        isShow = b;
        if (b) {
            SetMargins();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (layoutView != null) layoutView.getBackground().setAlpha(0);
                    if (adView != null) {
                        // Any exception from reading the express view is dropped, so hiding still
                        // goes on to the close count.
                        try {
                            View v = adView.getExpressView();
                            v.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                    // every third close fetches a fresh ad
                    closeCount++;
                    if (closeCount % 3 == 0) {
                        reload();
                    }
                }
            });
        }
    }

    @Override
    public void reload() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layoutView != null) layoutView.getBackground().setAlpha(0);
                isShow = false;
                // Resetting to 0 before calling Load is required, since Load returns early in
                // states 1 and 2.
                state = 0;
                if (adView != null) {
                    // The express view is detached from its container before the ad is destroyed,
                    // so no stale view stays on screen.
                    ViewGroup parent = (ViewGroup) adView.getExpressView().getParent();
                    if (parent != null) parent.removeView(adView.getExpressView());
                    adView.destroy();
                }
                adView = null;
                if (gmn != null) {
                    gmn.destroy();
                }
                gmn = null;
                // Load runs directly on the UI thread here and posts its own runnable to build the
                // new loader.
                Load();
            }
        });
    }

    // Positions the ad container on screen and attaches the express view to it
    private void SetMargins() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The container is added to the activity once and reused across shows; later
                    // calls only reposition it.
                    if (layoutView == null) {
                        layoutView = new FrameLayout(activity);
                        activity.addContentView(layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getRealMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int screenHeight = dm.heightPixels;

                    // startY is measured from the bottom of the screen
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.LEFT);
                    // Margins keep the box at width by height: on a 1080x2400 screen with width
                    // 1000, height 300, startX 40 and startY 100, the margins are left 40, top
                    // 2400-100-300 = 2000, right 1080-1000-40 = 40 and bottom 100.
                    lp.setMargins(startX, screenHeight - startY - height, screenWidth - width - startX, startY);
                    layoutView.setLayoutParams(lp);
                    layoutView.setBackgroundColor(Color.WHITE);
                    // The background stays transparent until onAdShow makes it opaque.
                    layoutView.getBackground().setAlpha(0);

                    if (adView != null) adView.getExpressView().setVisibility(View.INVISIBLE);

                    // When no ad is loaded, adView is null here, this call throws, and the catch
                    // below swallows it, leaving the container placed but empty.
                    ViewGroup parent = (ViewGroup) adView.getExpressView().getParent();
                    if (parent != null) parent.removeView(adView.getExpressView());

                    float density = activity.getResources().getDisplayMetrics().density;
                    int bannerWidth = (int) ((float) width / (float) dpW * 100 / density + 0.5f);

                    FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

                    adView.getExpressView().setLayoutParams(lp2);
                    // The view is visible only if no hide has come in since show; otherwise it is
                    // attached but stays invisible.
                    if (isShow)
                        adView.getExpressView().setVisibility(View.VISIBLE);
                    layoutView.addView(adView.getExpressView(), lp2);
                    // render is called after the view is attached; the listener callbacks set in
                    // Load then adjust the background alpha.
                    adView.render();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container is emptied and removed from its parent, so a later show creates a
                // new one in SetMargins.
                if (layoutView != null) {
                    layoutView.removeAllViews();
                    ViewGroup parent = (ViewGroup) layoutView.getParent();
                    if (parent != null) parent.removeView(layoutView);
                }
                layoutView = null;
                // Both the ad and its loader are destroyed and their fields cleared.
                if (adView != null) {
                    adView.destroy();
                }
                if (gmn != null) {
                    gmn.destroy();
                }
                gmn = null;
                adView = null;

            }
        });
    }

    /**
     * Same lookup as in MBI: the application label, or "app" when the lookup throws.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return "app";
    }
    /**
     * Called from onAdShow; it reports only when the shown ad exposes eCPM data, and it uses
     * nativeID as the unit ID.
     */
    public void feedback() {
        FeedbackProperty properties = new FeedbackProperty();
        properties.setAdUnitId(nativeID);
        properties.setIsVertical(false);
        if (adView != null && adView.getShowEcpm() != null) {
            properties.setAdNetworkPlatformId(adView.getShowEcpm().getAdNetworkPlatformId());
            properties.setAdNetworkRitId(adView.getShowEcpm().getAdNetworkRitId());
            properties.setPreEcpm(adView.getShowEcpm().getPreEcpm());

            LeopardFeedback.feedback( activity, properties );
        }
    }
}
