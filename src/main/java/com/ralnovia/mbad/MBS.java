/*
 * Shows a full-screen splash ad with the ad SDK's GMSplashAd on top of the activity that Unity
 * currently reports. Load builds a solid-colored LinearLayout overlay on the UI thread and
 * requests an ad sized to the real display, with the shorter side first. Once the ad loads, it is
 * shown into that overlay. Each ending callback (load failure, timeout, show failure, skip,
 * dismiss) forces landscape orientation, notifies the inherited listener and detaches the overlay.
 * A successful show calls feedback, which reports the shown ad's eCPM details.
 */
package com.ralnovia.mbad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnovia.Leopard.FeedbackProperty;
import com.ralnovia.Leopard.LeopardFeedback;
import com.ralnovia.adb.MS;
import com.ralnovia.ctr.Unity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

import java.io.InputStream;

public class MBS extends MS{
    /**
     * The splash ad of the latest Load; feedback reads its shown-ad info, and Load's catch block
     * sets it to null when setup throws.
     */
    private GMSplashAd adView;
    /**
     * Read again on each Load; every callback, feedback and helper here uses this field, so a
     * later Load replaces the activity for them as well.
     */
    private Activity activity;
    /**
     * Container the ad is shown into; set to null once detached, so a later teardown skips the
     * view removal.
     */
    private LinearLayout layout;

    private String default_appid = "";
    private String default_id = "";
    private String default_key = "";
    private String default_type = "";

    @Override
    public void Load(FrameLayout fview) {
        activity = Unity.getInstance().currentActivity();
        // View creation and all SDK calls run on the UI thread; Load itself returns before any of
        // this runs.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                listener.OnRotation("gdt");
                // The overlay fills the content area (MATCH_PARENT both ways, no margins) so it
                // covers the game, and its solid background shows until the ad is drawn into it.
                layout = new LinearLayout(activity);
                layout.setBackgroundColor(Color.rgb(235, 199, 125));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP);
                lp.setMargins(0, 0, 0, 0);
                // addContentView places the overlay above the existing content instead of
                // replacing it.
                activity.addContentView(layout,lp);
                try {
                    // If building or configuring the ad throws, the catch below detaches the
                    // overlay and reports failure so it does not stay on screen.
                    adView = new GMSplashAd(activity,splashID);

                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    // getRealMetrics includes system bar areas, so the size matches the whole
                    // physical display.
                    wm.getDefaultDisplay().getRealMetrics(metrics);

                    // Height and width are read crosswise and then ordered by the block below: a
                    // 1080x2400 portrait screen gives Width 2400 and Height 1080, which the swap
                    // turns into 1080 and 2400. A 2400x1080 landscape screen gives 1080 and 2400
                    // with no swap.
                    int Width = metrics.heightPixels;
                    int Height = metrics.widthPixels;
                    // swap so that the first size is the smaller one
                    if(Width >= Height)
                    {
                        // Swap by addition and subtraction without a temporary; equal sizes leave
                        // both values unchanged.
                        Width += Height;
                        Height = Width - Height;
                        Width -= Height;
                    }
                    // Muted, volume 0 and a timeout value of 3000; when the load times out,
                    // onAdLoadTimeout tears the overlay down.
                    GMAdSlotSplash adSlot = new GMAdSlotSplash.Builder()
                            .setImageAdSize(Width, Height)
                            .setMuted(true)
                            .setVolume(0.0f)
                            .setTimeOut(3000)
                            .build();
                    adView.setAdSplashListener(new GMSplashAdListener() {
                        @Override
                        public void onAdShowFail(AdError adError) {
                            // Orientation is forced to landscape before the listener is told, on
                            // each ending path of this listener.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            listener.OnClose("MBSplash:onError");
                            try {
                                if (layout != null) {
                                    layout.removeAllViews();
                                    ViewGroup parent = (ViewGroup) layout.getParent();
                                    if (parent != null) {
                                        parent.removeView(layout);
                                    }
                                }
                                // Setting the field to null makes any later ending callback skip
                                // the removal; exceptions thrown during teardown are ignored.
                                layout = null;
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdSkip() {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            // A skip uses the same teardown as a show failure but reports through
                            // OnClose with its own tag.
                            listener.OnClose("MBSplash:onAdSkip");
                            try {
                                if (layout != null) {
                                    layout.removeAllViews();
                                    ViewGroup parent = (ViewGroup) layout.getParent();
                                    if (parent != null) {
                                        parent.removeView(layout);
                                    }
                                }
                                layout = null;
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdDismiss() {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            listener.OnClose("MBSplash:onAdTimeOver");
                            try {
                                if (layout != null) {
                                    layout.removeAllViews();
                                    ViewGroup parent = (ViewGroup) layout.getParent();
                                    if (parent != null) {
                                        parent.removeView(layout);
                                    }
                                }
                                layout = null;
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdShow() {
                            // feedback runs once the ad is on screen, so getShowEcpm refers to the
                            // ad just shown.
                            listener.OnShow("MBSplash:OnShow");
                            feedback();
                        }

                        @Override
                        public void onAdClicked() {

                        }
                    });
                    adView.loadAd(adSlot, new GMSplashAdLoadCallback() {
                        @Override
                        public void onSplashAdLoadSuccess() {
                            // The ad is drawn into the overlay that was added to the activity
                            // above.
                            adView.showAd(layout);
                        }

                        @Override
                        public void onSplashAdLoadFail(AdError adError) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            // Load failures and timeouts report through OnFailed, while show-time
                            // endings report through OnClose.
                            listener.OnFailed("MBSplash:OnFailed :"+adError.toString());
                            try {
                                if (layout != null) {
                                    layout.removeAllViews();
                                    ViewGroup parent = (ViewGroup) layout.getParent();
                                    if (parent != null) {
                                        parent.removeView(layout);
                                    }
                                }
                                layout = null;
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onAdLoadTimeout() {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            listener.OnFailed("MBSplash:OnFailed : onTimeout");
                            try {
                                if (layout != null) {
                                    layout.removeAllViews();
                                    ViewGroup parent = (ViewGroup) layout.getParent();
                                    if (parent != null) {
                                        parent.removeView(layout);
                                    }
                                }
                                layout = null;
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                catch(Exception e)
                {
                    // Reached on any exception during setup; the ad is dropped and the overlay
                    // detached, but orientation is left as it is.
                    adView = null;
                    if (layout != null) {
                        ViewGroup parent = (ViewGroup) layout.getParent();
                        if (parent != null) {
                            parent.removeView(layout);
                        }
                    }
                    layout = null;
                    listener.OnFailed("MBSplash:OnFailed : dex failed");
                }

            }
        });
    }

    @Override
    public void SetID(String appid, String id) {
        // Only stores the values; the new splashID is used by the next Load.
        this.appID = appid;
        this.splashID = id;
    }

    @Override
    public void SetID_default(String appid, String id, String key, String type) {
        default_appid = appid;
        default_id = id;
        default_key = key;
        default_type = type;
    }

    @Override
    public void SetID_interstitial(String appid, String id) {
        appID_interstitial = appid;
        interstitialID = id;
    }

    @Override
    public void SetTop(int i) {
        top = i;
    }

    /**
     * Builds a report marked vertical with the splash unit ID, fills the network platform, network
     * ad ID and pre-eCPM from the SDK's shown-ad info, and sends it only when that info is
     * present.
     */
    public void feedback() {
        FeedbackProperty feedbackProperty = new FeedbackProperty();
        // 广告位id
        feedbackProperty.setAdUnitId(splashID);

        feedbackProperty.setIsVertical(true);
        if(adView!=null&&adView.getShowEcpm()!=null){
            feedbackProperty.setAdNetworkPlatformId(adView.getShowEcpm().getAdNetworkPlatformId());

            // 填入adnId
            feedbackProperty.setAdNetworkRitId(adView.getShowEcpm().getAdNetworkRitId());
            feedbackProperty.setPreEcpm(adView.getShowEcpm().getPreEcpm());

            LeopardFeedback.feedback(activity, feedbackProperty);
        }
    }

    /**
     * Falls back to "app" when the package cannot be found or its label is not a string resource.
     */
    public static String getAppName(Context context)
    {
        int labelRes;
        try
        {
            labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(),0).applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        }
        catch (PackageManager.NameNotFoundException | Resources.NotFoundException e)
        {
            e.printStackTrace();
            return "app";
        }
    }

    /**
     * Decodes the asset splashd.jpg into an ImageView stretched to fill (FIT_XY); returns null if
     * the asset cannot be opened or does not decode to a bitmap.
     */
    private ImageView getSplash()
    {
        ImageView iv = null;
        try {
            InputStream istr = activity.getAssets().open("splashd.jpg");
            Bitmap mBitmap = BitmapFactory.decodeStream(istr);

            if (mBitmap != null) {
                iv = new ImageView(activity);
                iv.setImageBitmap(mBitmap);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception e) {

        }
        return iv;
    }

    private boolean isSetLogo(){
        ApplicationInfo appInfo = null;
        String msg = "";
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
            // If the app has no meta-data bundle, metaData is null, the exception is swallowed and
            // msg keeps its initial value.
            msg = appInfo.metaData.getString("UMENG_CHANNEL", msg);
        }
        catch (Exception e){
        }
        // Returns false only when the meta-data value starts with "tt" or "qtt"; a missing value
        // or any other prefix gives true.
        return !(msg.startsWith("tt") || msg.startsWith("qtt"));
    }
}
