/*
 * Loads a full-screen interstitial through the msdk ad SDK and shows it as soon as it arrives, so
 * Load works as load-and-show while show does nothing. An integer state field gates calls: Load is
 * ignored while loading or showing, shows the held ad when one is loaded, and otherwise starts a
 * fresh load. SDK callbacks move the state and destroy the ad on the UI thread after a close, a
 * failed show, a video error or a failed load. SetID must be called before Load, because the ad
 * unit ID is read when the ad object is built. A successful show is reported through feedback.
 */
package com.ralnovia.mbad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralnovia.Leopard.FeedbackProperty;
import com.ralnovia.Leopard.LeopardFeedback;
import com.ralnovia.adb.MI;
import com.ralnovia.ctr.Unity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class MBI extends MI {

    private Activity activity;
    String appID;
    String InterstitialID;
    private GMInterstitialFullAd adView;
    /**
     * Written from SDK callbacks and read by Load; state 4 passes Load's checks just like 0, so a
     * failed load is retried on the next call.
     */
    private int state = 0;// 0: idle, 1: loading, 2: loaded, 3: showing, 4: load failed

    public MBI() {
    }

    @Override
    public void show() {

    }

    @Override
    public void Load() {
        // While loading or showing, a second call would build another ad object and overwrite
        // adView, so it returns.
        if (state == 1 || state == 3) return;
        // A loaded ad that is still held is shown instead of loading again; state stays 2 until
        // onInterstitialFullShow moves it to 3.
        if (state == 2) {
            if (adView != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adView.showAd(activity);
                    }
                });
            return;
        }
        // Set before posting to the UI thread, so a repeat call that arrives before the runnable
        // runs is turned away by the check above.
        state = 1;
        // The activity is captured once per load, and every callback below uses it for UI-thread
        // work and for showing.
        activity = Unity.getInstance().currentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView = new GMInterstitialFullAd(activity, InterstitialID);
                DisplayMetrics dm = new DisplayMetrics();
				WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				manager.getDefaultDisplay().getRealMetrics(dm);
				float density = activity.getResources().getDisplayMetrics().density;
				// Each screen dimension in pixels is divided by 0.5 and by the density, then
				// rounded: 2400 pixels at density 3 gives 2400/0.5/3 + 0.5 = 1600.5, stored as
				// 1600.
				int height =  (int) (dm.heightPixels/0.5f/density+0.5f);
				int width =  (int) (dm.widthPixels/0.5/density+0.5);
                // Sound is turned off both by muting and by a zero volume; the orientation and
                // reward values go to the SDK as given.
                GMAdSlotInterstitialFull adSlot = new GMAdSlotInterstitialFull.Builder().setImageAdSize(width, height).setMuted(true).setVolume(0f).setUserID("")
                        .setRewardName("\u91d1\u5e01").setRewardAmount(1).setOrientation(2).build();
                adView.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onInterstitialFullClick() {

                    }

                    @Override
                    public void onInterstitialFullShow() {
                        // Reaching 3 blocks Load until a close, a show failure or a video error
                        // returns the state to 0.
                        state = 3;
                        feedback();
                    }

                    @Override
                    public void onInterstitialFullShowFail(AdError adError) {
                        // Resetting to 0 lets the next Load build a new ad; the old ad is
                        // destroyed and dropped on the UI thread.
                        state = 0;
                        if (adView != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adView.destroy();
                                    adView = null;
                                }
                            });
                        }
                    }

                    @Override
                    public void onInterstitialFullClosed() {
                        state = 0;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A video error may have dropped the ad already.
                                if (adView != null) adView.destroy();
                                adView = null;
                            }
                        });
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onRewardVerify(RewardItem rewardItem) {

                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError() {
                        state = 0;
                        if (adView != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adView.destroy();
                                    adView = null;
                                }
                            });
                        }
                    }

                    @Override
                    public void onSkippedVideo() {

                    }

                });
                adView.loadAd(adSlot, new GMInterstitialFullAdLoadCallback() {
                    @Override
                    public void onInterstitialFullLoadFail(AdError adError) {
                        // The failed ad object is destroyed and cleared, so a later Load starts
                        // from a new instance.
                        state = 4;
                        if (adView != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adView.destroy();
                                    adView = null;
                                }
                            });
                        }
                    }

                    @Override
                    public void onInterstitialFullAdLoad() {
                        // The ad is shown at once on the UI thread; adView can already be null if
                        // an error callback cleared it, hence the check.
                        state = 2;
                        if (adView != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adView.showAd(activity);
                                }
                            });
                    }

                    @Override
                    public void onInterstitialFullCached() {

                    }
                });
            }
        });
    }

    @Override
    public void SetID(String appID, String InterstitialID) {
        this.appID = appID;
        this.InterstitialID = InterstitialID;
    }

    /**
     * Returns the application's label from its string resource, or "app" when the package or
     * resource lookup throws; the exception is printed, not rethrown.
     */
    public static String getAppName(Context context)
    {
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
     * Builds a report from the ad unit ID and the eCPM details of the shown ad; nothing is sent
     * when adView or its show eCPM is null.
     */
    public void feedback() {
        FeedbackProperty properties = new FeedbackProperty();
        properties.setAdUnitId(InterstitialID);
        properties.setIsVertical(false);
        if (adView != null && adView.getShowEcpm() != null) {
            properties.setAdNetworkPlatformId(adView.getShowEcpm().getAdNetworkPlatformId());
            properties.setAdNetworkRitId(adView.getShowEcpm().getAdNetworkRitId());
            properties.setPreEcpm(adView.getShowEcpm().getPreEcpm());

            LeopardFeedback.feedback( activity, properties );
        }
    }
}
