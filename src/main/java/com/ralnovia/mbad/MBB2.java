/*
 * Shows one native express banner ad from the ad SDK inside a caller-supplied FrameLayout, with a
 * half-transparent close button and ad logo from the app's assets laid over it. Load requests the
 * ad, and its callback adds the express view and both overlays to the layout and then calls
 * SetMargins, which sizes and aligns the banner, renders it and places the overlays after the next
 * layout pass. Each onAdShow places the overlays again, sends feedback and starts a one-shot
 * 20-second timer that destroys everything and calls Load again. View and SDK work is posted to
 * the activity's UI thread, but fields such as adView, myView, closeView and logoView are also
 * read directly on whichever thread calls in. Events reach the inherited listener as strings
 * prefixed "MBBanner2:".
 */
package com.ralnovia.mbad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnovia.Leopard.FeedbackProperty;
import com.ralnovia.Leopard.LeopardFeedback;
import com.ralnovia.adb.MB;
import com.ralnovia.ctr.Unity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MBB2 extends MB {
    /**
     * Set only by Load; SetMargins(int,...), SetVisible and the posting paths of the other methods
     * call runOnUiThread on it, so Load must run before any of them.
     */
    private Activity activity;
    /**
     * Built from assets by getClose and getAdlogo, and set back to null by destroy so that the
     * next Load builds them again.
     */
    private ImageView closeView = null, logoView = null;
    private View myView = null;
    /**
     * The pending refresh timer; startTimer replaces it, and destroy and the timer's own task
     * cancel it and set it to null.
     */
    private Timer changeTimer = null;
    /**
     * Banner width in pixels, 375 dp rounded; SetCloseView and SetLogoView also use it to find the
     * banner's left offset.
     */
    private int bannerWidth = 0;
    /**
     * -1 after a failed or empty load, 2 once an ad has arrived, 0 before any result.
     */
    private int state = 0;
    /**
     * The loaded ad; most methods act only while it is non-null, and destroy sets it to null on
     * the UI thread.
     */
    private GMNativeAd adView = null;
    private GMUnifiedNativeAd gmn = null;

    /**
     * Keeps the layout and takes the current activity from Unity, then does all the SDK and view
     * work in one runnable on the UI thread.
     */
    public void Load(FrameLayout layout) {
        this.layout = layout;
        activity = Unity.getInstance().currentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);

                float density = activity.getResources().getDisplayMetrics().density;
                // Adding 0.5f before the int cast rounds to the nearest pixel: at density 3, 65 *
                // 3 + 0.5 = 195.5 gives 195, and the width below is 375 * 3 + 0.5 = 1125.5, which
                // gives 1125.
                bannerHeight = (int) (65 * density + 0.5f);
                bannerWidth = (int) (375 * density + 0.5f);
                gmn = new GMUnifiedNativeAd(activity, bannerID);

                // Requests a single muted ad with the volume at 0; the width of 375 is the same dp
                // width used for bannerWidth.
                GMAdSlotNative adSlot = new GMAdSlotNative.Builder()
                        .setAdStyleType(1)
                        .setImageAdSize(375,0)
                        .setAdCount(1)
                        .setMuted(true)
                        .setVolume(0f)
                        .build();
                gmn.loadAd(adSlot, new GMNativeAdLoadCallback() {
                    @Override
                    public void onAdLoaded(List<GMNativeAd> list) {
                        // An empty or null list is reported as a failure, just as onAdLoadedFail
                        // reports one.
                        if (list == null || list.size() == 0) {
                            state = -1;
                            if (listener != null) {
                                listener.OnFailed("MBBanner2:OnFailed");
                            }
                        } else {
                            state = 2;
                            // Only the first ad is used, since the slot asks for one; OnReady
                            // fires before the view is added to the layout.
                            adView = list.get(0);
                            if (listener != null) {
                                listener.OnReady("MBBanner2:OnReady");
                            }
                            // A render failure tears the banner down; a show adds the overlays,
                            // feedback and the refresh timer, so a banner that never shows never
                            // refreshes.
                            adView.setNativeAdListener(new GMNativeExpressAdListener() {
                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    destroy();
                                    if (listener != null) {
                                        listener.OnFailed("MBBanner2:OnFailed "+msg);
                                    }
                                }

                                @Override
                                public void onRenderSuccess(float width, float height) {

                                }

                                @Override
                                public void onAdClick() {
                                    if (listener != null) {
                                        listener.OnClick("MBBanner2:OnClick");
                                    }
                                }

                                @Override
                                public void onAdShow() {
                                    if (listener != null) {
                                        listener.OnShow("MBBanner2:OnShow", bannerHeight);
                                    }
                                    SetCloseView();
                                    SetLogoView();
                                    feedback();
                                    startTimer();
                                }
                            });
                            // Choosing a dislike reason closes the banner the same way the close
                            // button does, with destroy and then OnClose.
                            adView.setDislikeCallback(activity, new GMDislikeCallback() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onSelected(int i, String s) {
                                    destroy();
                                    if (listener != null) {
                                        listener.OnClose("MBBanner2:OnClose");
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onRefuse() {

                                }
                            });
                            myView = adView.getExpressView();
                            // The overlays are added after the express view; FrameLayout draws
                            // later children on top, so they appear over the banner.
                            layout.addView(myView);

                            // getClose and getAdlogo return null when the asset is missing or
                            // cannot be decoded. The banner then shows without that view.
                            if (closeView == null) {
                                closeView = getClose();
                            }
                            if (closeView != null) layout.addView(closeView);
                            if (logoView == null) {
                                logoView = getAdlogo();
                            }
                            if (logoView != null) layout.addView(logoView);
                            // Now that adView is set, this call applies the size and alignment,
                            // calls render and positions the overlays.
                            SetMargins();
                        }
                    }

                    @Override
                    public void onAdLoadedFail(AdError adError) {
                        state = -1;
                        if (listener != null) {
                            listener.OnFailed("MBBanner2:OnFailed "+adError.toString());
                        }
                    }
                });
                // SetMargins acts only while adView is non-null, and adView is assigned only in
                // the load callback above.
                SetMargins();
                } catch (Exception e) {
                    if (listener != null) {
                        listener.OnFailed("MBBanner2:OnFailed :"+" dex failed");
                    }
                }
            }
        });
    }

    /**
     * Cancels the timer at once on the calling thread. The view removal and SDK destroy are posted
     * to the UI thread, so adView and the overlays stay set until those runnables run. Callers
     * such as the close click send OnClose right after this returns.
     */
    public void destroy() {
        if (changeTimer != null) {
            changeTimer.cancel();
            changeTimer = null;
        }
        if (adView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (myView != null){
                            layout.removeView(myView);
                        }
                        // Checked again inside the runnable because a second destroy may have been
                        // posted before this one ran.
                        if (adView != null) {
                            adView.destroy();
                        }
                        adView = null;
                        if (gmn != null) {
                            gmn.destroy();
                        }
                        gmn = null;
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Each overlay is removed and set to null separately, so the next load builds a new one
        // from the asset.
        if (closeView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (closeView != null){
                            layout.removeView(closeView);
                        }
                        closeView = null;
                    } catch (Exception e) {
                    }
                }
            });
        }
        if (logoView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (logoView != null){
                            layout.removeView(logoView);
                        }
                        logoView = null;
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Reads close.png from assets and returns null if opening or decoding fails. The view starts
     * GONE at half opacity until SetCloseView or hide shows it, and a click destroys the banner
     * and reports OnClose.
     */
    private ImageView getClose() {
        ImageView ret = null;
        try {
            InputStream closeIs = activity.getAssets().open("close.png");
            Bitmap bitmap = BitmapFactory.decodeStream(closeIs);
            closeIs.close();
            if (bitmap != null) {
                ret = new ImageView(activity);
                ret.setImageBitmap(bitmap);
                ret.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ret.setAlpha(0.5f);
                ret.setVisibility(View.GONE);
                ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        destroy();
                        if (listener != null) {
                            listener.OnClose("MBBanner2:OnClose");
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same steps as getClose for ad.png, but with FIT_CENTER scaling and no click handler.
     */
    private ImageView getAdlogo() {
        ImageView ret = null;
        try {
            InputStream logoIs = activity.getAssets().open("ad.png");
            Bitmap bitmap = BitmapFactory.decodeStream(logoIs);
            logoIs.close();
            if (bitmap != null) {
                ret = new ImageView(activity);
                ret.setImageBitmap(bitmap);
                ret.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ret.setAlpha(0.5f);
                ret.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    // Reloads a new banner 20 seconds after the current one is shown
    private void startTimer() {
        // Cancels any earlier countdown so that only one reload is pending at a time.
        if (changeTimer != null) {
            changeTimer.cancel();
            changeTimer = null;
        }
        changeTimer = new Timer();
        // The task holds its own timer in a final local, so it cancels that timer even if
        // changeTimer has since been replaced.
        final Timer timer = changeTimer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, which ends once this one-shot task returns. The
                // field is cleared before destroy() so that destroy does not cancel the timer
                // again. Load posts its work to the UI thread itself.
                timer.cancel();
                changeTimer = null;
                destroy();
                Load(layout);
            }
        };
        // Fires once after 20000 ms; the next countdown is started by the reloaded ad's onAdShow.
        changeTimer.schedule(timerTask, 20000);
    }

    /**
     * bannerID is read when Load creates the loader, so this must be called before Load.
     */
    public void SetID(String appID, String bannerID) {
        this.appID = appID;
        this.bannerID = bannerID;
    }

    /**
     * Always unhides the banner; top is a pixel margin used only by the CUSTOM_TOP and
     * CUSTOM_BOTTOM alignments.
     */
    public void SetAlign(String align, int top) {
        isHide = false;
        this.align = align;
        this.top = top;
        SetMargins();
    }

    /**
     * The flag is stored even when no ad is loaded, so a later SetMargins, SetCloseView or
     * SetLogoView applies it; visible views are updated only while adView is non-null.
     */
    public void hide(boolean isHide) {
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
                    if (closeView != null) {
                        if (isHide) {
                            closeView.setVisibility(View.GONE);
                        } else {
                            closeView.setVisibility(View.VISIBLE);
                            // Brought to the front again so that showing the banner does not leave
                            // the overlay behind it.
                            closeView.bringToFront();
                        }
                    }
                    if (logoView != null) {
                        if (isHide) {
                            logoView.setVisibility(View.GONE);
                        } else {
                            logoView.setVisibility(View.VISIBLE);
                            logoView.bringToFront();
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps align to a gravity with a fixed bannerWidth x bannerHeight size; any other value is
     * placed like "TOP". For example CUSTOM_BOTTOM with top 100 sits 100 px above the bottom.
     * align must be non-null because equals is called on it.
     */
    public void SetMargins() {
        if (adView != null) {
            FrameLayout.LayoutParams params;
            if (align.equals("TOP")) {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER_HORIZONTAL);
            } else if (align.equals("BOTTOM")) {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            } else if (align.equals("CUSTOM_TOP")) {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                params.setMargins(0, top, 0, 0);
            } else if (align.equals("CUSTOM_BOTTOM")) {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                params.setMargins(0, 0, 0, top);
            } else {
                params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER_HORIZONTAL);
            }
            // The params are built on the calling thread and applied on the UI thread, where
            // adView and myView are checked again.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((adView != null) && (myView != null)) {
                        myView.setLayoutParams(params);
                        if (!isHide) {
                            myView.setVisibility(View.VISIBLE);
                        } else {
                            myView.setVisibility(View.GONE);
                        }
                        myView.setBackgroundColor(Color.WHITE);
                        // Calls render again each time the alignment is applied.
                        adView.render();
                        // Posted to the view's queue so the overlays are placed after layout, when
                        // getRight and getTop show the new position.
                        myView.post(new Runnable() {
                            @Override
                            public void run() {
                                SetCloseView();
                                SetLogoView();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The close button is a square one third of the banner height, 65 px when bannerHeight is 195,
     * anchored at the top right.
     */
    public void SetCloseView() {
        if (closeView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerHeight / 3, bannerHeight / 3, Gravity.TOP | Gravity.RIGHT);
            // getRight is 0 before the view is laid out, so the screen width is used instead.
            if ((myView != null) && (myView.getRight() != 0)) {
                // The view is bannerWidth wide, so getRight minus bannerWidth is its left offset.
                // For a centered banner that equals the gap on its right, and the +16 puts the
                // button about 16 px inside the banner's right edge. With a 1440 px screen and a
                // 1125 px banner: (1440 - 1125) / 2 + 16 = 173 in the fallback.
                params.rightMargin = myView.getRight() + 16 - bannerWidth;
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
                params.rightMargin = (dm.widthPixels - bannerWidth) / 2 + 16;
            }
            // 9 px below the banner's top; getTop already includes any CUSTOM_TOP margin.
            params.topMargin = (myView != null ? myView.getTop() : 0) + 9;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (closeView != null) {
                        closeView.setLayoutParams(params);
                        if (!isHide) {
                            closeView.setVisibility(View.VISIBLE);
                        } else {
                            closeView.setVisibility(View.GONE);
                        }
                        closeView.bringToFront();
                    }
                }
            });
        }
    }

    public void SetLogoView() {
        if (logoView != null) {
            // Integer math runs left to right and truncates at each step. With bannerHeight 195:
            // 195/6 = 32, then 32*170 = 5440, then 5440/49 = 111. So the logo is 111x32 px, with
            // its top (int)(195*5/6) = 162 px below the banner's top.
            int iWidth = bannerHeight / 6 * 170 / 49;
            int iHeight = bannerHeight / 6;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iWidth, iHeight, Gravity.TOP | Gravity.RIGHT);
            if ((myView != null) && (myView.getRight() != 0)) {
                // Same left-offset sum as the close button, without the 16 px, so the logo sits
                // against the banner's right edge.
                params.rightMargin = myView.getRight() - bannerWidth;
            } else {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
                params.rightMargin = (dm.widthPixels - bannerWidth) / 2;
            }
            // With the 195 px example, 162 + 32 = 194, so the logo's bottom sits one pixel above
            // the banner's bottom edge at 195.
            params.topMargin = (myView != null ? myView.getTop() : 0) + (int)(bannerHeight * 5f / 6f);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (logoView != null) {
                        logoView.setLayoutParams(params);
                        if (!isHide) {
                            logoView.setVisibility(View.VISIBLE);
                        } else {
                            logoView.setVisibility(View.GONE);
                        }
                        logoView.bringToFront();
                    }
                }
            });
        }
    }

    /**
     * Replaces the banner's params with a MATCH_PARENT, bottom-gravity box inset by these margins.
     * It neither renders nor moves the overlays, and the next SetMargins() call restores the
     * aligned size.
     */
    public void SetMargins(int left, int top, int right, int bottom) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
        params.setMargins(left, top, right, bottom);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((adView != null) && (myView != null)) {
                    myView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Unlike hide, this does not store isHide, so a later SetMargins or overlay placement applies
     * the stored flag again.
     */
    public void SetVisible(boolean isShow) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((adView != null) && (myView != null)) {
                    if (isShow) {
                        myView.setVisibility(View.VISIBLE);
                        if (closeView != null) {
                            closeView.setVisibility(View.VISIBLE);
                            closeView.bringToFront();
                        }
                        if (logoView != null) {
                            logoView.setVisibility(View.VISIBLE);
                            logoView.bringToFront();
                        }
                    } else {
                        myView.setVisibility(View.GONE);
                        if (closeView != null) {
                            closeView.setVisibility(View.GONE);
                        }
                        if (logoView != null) {
                            logoView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * isMask is stored even without a mask layout. Both branches set black and change only the
     * alpha: 200 of 255, about 78 percent opaque, or fully clear.
     */
    public void SetMask(final boolean isMask) {
        this.isMask = isMask;
        if (layoutMask != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isMask) {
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
     * Falls back to "app" when the package lookup fails or the label is not a string resource.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is 0 when the manifest label is a literal string, and getString(0) then
            // throws Resources.NotFoundException, which is caught below.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return "app";
    }

    /**
     * Called from onAdShow. It reports the shown ad's network platform, rit id and pre-eCPM for
     * this unit, and sends nothing when adView or its show eCPM is null.
     */
    public void feedback() {
        FeedbackProperty property = new FeedbackProperty();
        property.setAdUnitId(bannerID);
        property.setIsVertical(false);
        if ((adView != null) && (adView.getShowEcpm() != null)) {
            property.setAdNetworkPlatformId(adView.getShowEcpm().getAdNetworkPlatformId());
            property.setAdNetworkRitId(adView.getShowEcpm().getAdNetworkRitId());
            property.setPreEcpm(adView.getShowEcpm().getPreEcpm());
            LeopardFeedback.feedback(activity, property);
        }
    }
}
