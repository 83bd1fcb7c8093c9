/*
 * Wraps a mediation-SDK banner (GMBannerAd) for a Unity host and places its view inside a
 * FrameLayout supplied by the caller. SetID must come before Load. Load then runs on the UI
 * thread: it sizes the banner from the display, builds the ad slot, registers show, click and
 * close callbacks, and starts loading. The first successful load adds the banner view to the
 * layout. The alignment, margin and visibility setters keep their values in inherited fields and
 * post the view changes to the UI thread, where they take effect only once both the ad and its
 * view exist. destroy clears everything so Load can run again, and each show is reported through
 * LeopardFeedback with the ad network's eCPM data.
 */
package com.ralnovia.mbad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralnovia.Leopard.FeedbackProperty;
import com.ralnovia.Leopard.LeopardFeedback;
import com.ralnovia.adb.MB;
import com.ralnovia.ctr.Unity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public class MBB extends MB {
    /**
     * The SDK ad object; it is set in Load, and destroy sets it to null. The SetMargins, hide and
     * SetVisible paths check it for null before they touch the view.
     */
    private GMBannerAd adView;
    /**
     * The view rendered by adView, which is added to layout only on the first successful load.
     */
    private View myView;
    private Activity activity;
    /**
     * Banner width in pixels, taken from the display's real-metrics heightPixels in Load.
     * SetMargins reuses it together with bannerHeight for every layout param it builds.
     */
    private int bannerWidth = 0;
    /**
     * Tells a first load from a later refresh. Only the first onAdLoaded attaches the view, and
     * once it is set, load failures keep the banner that is already shown.
     */
    private boolean isLoadSuccessOnce = false;

    @Override
    public void Load(FrameLayout l) {
        this.layout = l;
        activity = Unity.getInstance().currentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DisplayMetrics dm = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getRealMetrics(dm);
                    bannerWidth = dm.heightPixels;
                    // banner keeps a 640:100 aspect ratio
                    bannerHeight = (int) (bannerWidth * 100f / 640f);
                    // Converts the pixel size to dp for the ad slot. Example: with heightPixels
                    // 1080 and density 2.75, bannerHeight is 168, adHeight is (int)(61.09+0.5) =
                    // 61 and adWidth is (int)(392.7+0.5) = 393.
                    float density = activity.getResources().getDisplayMetrics().density;
                    int adHeight = (int) (bannerHeight / density + 0.5f);
                    int adWidth = (int) (bannerWidth / density + 0.5f);

                    // Reads bannerID, so SetID has to be called before Load.
                    adView = new GMBannerAd(activity, bannerID);

                    GMAdSlotBanner adslotBanner = new GMAdSlotBanner.Builder()
                            .setBannerSize(6)
                            .setImageAdSize(adWidth, adHeight)
                            .setAllowShowCloseBtn(true)
                            .setMuted(true)
                            .setVolume(0f)
                            .build();

                    adView.setAdBannerListener(new GMBannerAdListener() {
                        @Override
                        public void onAdClicked() {
                            if (listener != null) {
                                // Click and show events go to the listener only while it is set.
                                // It becomes null after a close or a failed load, which silences
                                // later events.
                                listener.OnClick("MBBanner:" + "OnClick");
                            }
                        }

                        @Override
                        public void onAdShow() {
                            if (listener != null) {
                                listener.OnShow("MBBanner:" + "OnShow", bannerHeight);
                            }

                            // Each show also sends an eCPM report, which is skipped if the ad has
                            // no show-eCPM data yet.
                            feedback();
                        }


                        @Override
                        public void onAdOpened() {

                        }

                        @Override
                        public void onAdClosed() {
                            // destroy only queues its teardown on the UI thread, so the listener
                            // hears OnClose and is cleared here, before the view may actually be
                            // removed.
                            destroy();
                            if (listener != null) {
                                listener.OnClose("MBBanner:" + "OnClose" + " [Destroy]");
                            }
                            listener = null;
                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdShowFail(AdError adError) {

                        }
                    });
                    adView.loadAd(adslotBanner, new GMBannerAdLoadCallback() {
                        @Override
                        public void onAdLoaded() {
                            Log.i("unity", "MBBanner:" + "Loaded " + isLoadSuccessOnce);
                            // A repeated onAdLoaded after the first success skips attaching the
                            // view, so the same view is never added to the layout twice. It still
                            // reaches SetMargins below, which reapplies layout and visibility.
                            if (!isLoadSuccessOnce) {
                                isLoadSuccessOnce = true;
                                myView = adView.getBannerView();
                                if (myView == null) {
                                    // A load that reports success but yields no view is handled
                                    // like a first-load failure: teardown, OnFailed, then the
                                    // listener is cleared.
                                    destroy();
                                    if (listener != null) {
                                        listener.OnFailed("MBBanner:" + "OnFailed" + "_Load [myView == null]");
                                    }
                                    listener = null;
                                } else {
                                    layout.addView(myView);
                                }
                            }
                            SetMargins();
                        }

                        @Override
                        public void onAdFailedToLoad(AdError adError) {
                            // Before any success a failure tears down and reports once. After a
                            // success it is only logged, and the current banner stays.
                            if (!isLoadSuccessOnce) {
                                destroy();
                                if (listener != null) {
                                    listener.OnFailed("MBBanner:" + "OnFailed" + "_Load" + " [Destroy]" + adError.toString());
                                }
                                listener = null;
                            } else {
                                Log.i("unity", "MBBanner:" + "OnFailed" + "_Load" + " [Stay]" + adError.toString());
                            }
                        }
                    });
                    // Has an effect only if a banner view is already attached; otherwise the
                    // posted runnable finds myView null and does nothing.
                    SetMargins();
                } catch (Exception e) {
                    // Any exception during setup reports OnFailed. Unlike the other failure paths,
                    // it neither calls destroy nor clears the listener.
                    if (listener != null) {
                        listener.OnFailed("MBBanner:" + "OnFailed : dex failed");
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Teardown runs on the UI thread, so it is queued and does not happen right away. This
        // class can be loaded again afterwards because both references and the load flag are
        // cleared.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (myView != null) {
                        layout.removeView(myView);
                    }
                    myView = null;
                    if (adView != null) {
                        adView.destroy();
                    }
                    adView = null;
                    isLoadSuccessOnce = false;
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void SetID(String appID, String bannerID) {
        this.appID = appID;
        this.bannerID = bannerID;
    }

    @Override
    public void SetAlign(String align, int top) {
        // Setting an alignment also makes the banner visible again, because SetMargins below reads
        // isHide.
        isHide = false;
        this.align = align;
        this.top = top;
        SetMargins();
    }

    @Override
    public void hide(boolean isHide) {
        // The flag is stored even when there is no ad yet, so a later SetMargins call (for example
        // after load) applies it.
        this.isHide = isHide;
        if (adView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (myView != null) {
                        if (isHide) {
                            myView.setVisibility(View.GONE);
                        } else {
                            myView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void SetMargins() {
        if (adView != null) {
            FrameLayout.LayoutParams params;
            // Params are built on the caller's thread and applied on the UI thread. An unknown
            // align gets the same params as TOP. With no vertical gravity, FrameLayout places the
            // child at the top.
            if (align.equals("TOP")) {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER_HORIZONTAL);
            } else if (align.equals("BOTTOM")) {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            } else if (align.equals("CUSTOM_TOP")) {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                params.setMargins(0, top, 0, 0);
            } else if (align.equals("CUSTOM_BOTTOM")) {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                // The margin lifts the banner off the bottom edge; top = 50, for example, leaves
                // 50 px below it. In CUSTOM_TOP the same value pushes it down from the top edge.
                params.setMargins(0, 0, 0, top);
            } else {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER_HORIZONTAL);
            }
            // Layout params and visibility are applied together, so a banner hidden through hide
            // stays hidden after realignment.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        if (myView != null) {
                            myView.setLayoutParams(params);
                            if (!isHide) {
                                myView.setVisibility(View.VISIBLE);
                            } else {
                                myView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

        }
    }

    @Override
    public void SetMargins(int l, int t, int r, int b) {
        // Replaces the banner-sized params with MATCH_PARENT in both directions, bottom-aligned,
        // so the banner takes the layout's size minus these margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        params.setMargins(l, t, r, b);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    if (myView != null) {
                        myView.setLayoutParams(params);
                    }
                }
            }
        });
    }

    @Override
    public void SetVisible(boolean v) {
        // Unlike hide, this does not store the flag, so the next SetMargins call resets visibility
        // from isHide.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    if (myView != null) {
                        if (v) {
                            myView.setVisibility(View.VISIBLE);
                        } else {
                            myView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void SetMask(boolean isMask) {
        this.isMask = isMask;
        if (layoutMask != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isMask) {
                        // Both branches set black so that a background drawable exists whose alpha
                        // can be changed. 200 of 255 gives a dark overlay, and 0 makes it fully
                        // transparent.
                        layoutMask.setBackgroundColor(Color.BLACK);
                        layoutMask.getBackground().setAlpha(200);
                    } else {
                        layoutMask.setBackgroundColor(Color.BLACK);
                        layoutMask.getBackground().setAlpha(0);
                    }
                }
            });
        }
    }

    /**
     * Falls back to "app" when the package lookup fails or the label is a literal string with
     * labelRes 0.
     */
    public static String getAppName(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getPackageInfo(ctx.getPackageName(), 0).applicationInfo;
            return ctx.getResources().getString(ai.labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return "app";
    }

    public void feedback() {
        FeedbackProperty feedbackProperty = new FeedbackProperty();
        feedbackProperty.setAdUnitId(bannerID);
        feedbackProperty.setIsVertical(false);
        // The SDK reports the network, its placement ID and the pre-bid eCPM only for an ad that
        // has shown. Without that data nothing is sent.
        if (adView != null && adView.getShowEcpm() != null) {
            feedbackProperty.setAdNetworkPlatformId(adView.getShowEcpm().getAdNetworkPlatformId());
            feedbackProperty.setAdNetworkRitId(adView.getShowEcpm().getAdNetworkRitId());
            feedbackProperty.setPreEcpm(adView.getShowEcpm().getPreEcpm());
            LeopardFeedback.feedback(activity, feedbackProperty);
        }
    }

}
