/*
 * Loads and shows one full-screen video ad at a time through GMFullVideoAd, tracking progress in
 * the integer state: 0 means idle or used up, 1 loading, 2 loaded and -1 failed. Callers poll
 * isReady or checkload, which start a fresh load from 0 or -1; isReady returns true only at 2.
 * show then plays the ad on the UI thread. The ad's callbacks move the state: load and show
 * failures set -1 and closing sets 0, so in both cases the next poll reloads. Once an ad starts
 * showing, feedback reports its eCPM details through LeopardFeedback.
 */
package com.ralnovia.mbad;

import android.app.Activity;
import android.util.Log;

import com.ralnovia.Leopard.FeedbackProperty;
import com.ralnovia.Leopard.LeopardFeedback;
import com.ralnovia.adb.MV;
import com.ralnovia.ctr.Unity;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public class MBFV extends MV {
    private GMFullVideoAd mttFullVideoAd;
    private boolean isShow = false;
    public void Load() {
        // Loading starts only from 0 or -1. Together these checks return for 1 (already loading),
        // 2 (ready) and any other value.
        if(state == 1)
            return;
        if(state == 2)
            return;
        if(state != 0 && state != -1)
            return;
        // Set before posting to the UI thread, so a second call made before the runnable runs sees
        // 1 and returns.
        state = 1;
        Unity.getInstance().currentActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Activity activity = Unity.getInstance().currentActivity();
                    // Every load creates a new ad object; the callers that reload destroy the
                    // previous one first.
                    mttFullVideoAd = new GMFullVideoAd(activity, videoID);
                    GMAdSlotFullVideo adSlot = new GMAdSlotFullVideo.Builder()
                            .setUserID("")//用户id
                            .setOrientation(2)
                            .setRewardName("金币") //奖励的名称
                            .setRewardAmount(1)  //奖励的数量
                            .setMuted(true)//设置是否静音
                            .setVolume(0.0f)
                            .build();
                    mttFullVideoAd.setFullVideoAdListener(new GMFullVideoAdListener(){
                        @Override
                        public void onSkippedVideo() {

                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onFullVideoAdShow() {
                            // Marks the ad as on screen; show uses this to refuse a second play of
                            // the same ad.
                            isShow = true;
                            if(listener != null) {
                                listener.OnShow("MBFullVideo:OnShow");
                            }
                            // feedback sends a report only when getShowEcpm returns a value.
                            feedback();
                        }

                        @Override
                        public void onFullVideoAdShowFail(AdError adError) {
                            // A failed show sets -1, so the next isReady or checkload discards the
                            // ad and loads again.
                            state = -1;
                            if (listener != null)
                                listener.OnFailed("MBFullVideo:OnFailed");
                        }

                        @Override
                        public void onFullVideoAdClick() {
                        }

                        @Override
                        public void onFullVideoAdClosed() {
                            isShow = false;
                            // A shown ad is used up: the next isReady loads a fresh one.
                            state = 0;
                            if (listener != null)
                                listener.OnClose("MBFullVideo:OnClose");
                        }

                        @Override
                        public void onVideoError() {
                            //视频播放失败
                        }

                        @Override
                        public void onRewardVerify(RewardItem rewardItem) {

                        }
                    });
                    mttFullVideoAd.loadAd(adSlot, new GMFullVideoAdLoadCallback() {
                        @Override
                        public void onFullVideoAdLoad() {
                            Log.i("unity", "MBFullVideoReady");
                            // state stays 2 until the ad is shown and closed.
                            state = 2;
                        }

                        @Override
                        public void onFullVideoLoadFail(AdError adError) {
                            // Setting -1 lets the next poll retry the load.
                            state = -1;
                        }

                        @Override
                        public void onFullVideoCached() {
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or requesting the ad also ends in -1, so
                    // polling retries it.
                    state = -1;
                }
            }
        });
    }

    public void show() {
        if (state == 2) {
            if (mttFullVideoAd != null) {
                // isShow is still true when onFullVideoAdClosed never arrived for an earlier show.
                // The ad is then discarded instead of played again: the caller gets OnFailed and
                // Load starts over from -1.
                if(isShow){
                    if (listener != null) {
                        listener.OnFailed("MBFullVideo:OnFailed");
                    }
                    isShow = false;
                    state = -1;
                    mttFullVideoAd.destroy();
                    mttFullVideoAd = null;
                    Load();
                }else{
                    Unity.getInstance().currentActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Playback starts on the UI thread with the current Unity activity.
                            mttFullVideoAd.showFullAd(Unity.getInstance().currentActivity());
                        }
                    });
                }
            } else {
                state = -1;
                if (listener != null) {
                    listener.OnFailed("MBFullVideo:OnFailed");
                }
            }
        } else {
            // The ad is not loaded yet, so the caller is told at once; loading is left to the next
            // isReady or checkload.
            if (listener != null) {
                listener.OnFailed("MBFullVideo:OnFailed");
            }
        }
    }

    /**
     * Resets to 0 so the next isReady or checkload starts a fresh load.
     */
    public void destroy() {
        if (mttFullVideoAd != null)
            mttFullVideoAd.destroy();
        mttFullVideoAd = null;
        state = 0;
    }

    public void SetID(String appID,  String videoID, String videoID2) {
        this.appID = appID;
        this.videoID = videoID;
        this.videoID2 = videoID2;
    }

    /**
     * Polling also drives loading: from 0 or -1 it discards any old ad, calls Load and returns
     * false. For example, the first call after SetID sees 0, starts loading and returns false.
     * Calls made while the state is 1 return false, and once onFullVideoAdLoad sets 2 the next
     * call returns true.
     */
    public boolean isReady() {
        if (state == 2)
            return true;
        if (state == 0) {
            if (mttFullVideoAd != null)
                mttFullVideoAd.destroy();
            mttFullVideoAd = null;
            Load();
            return false;
        }
        if (state == 1) {
            return false;
        }
        if (state == -1) {
            if (mttFullVideoAd != null)
                mttFullVideoAd.destroy();
            mttFullVideoAd = null;
            Load();
            return false;
        }
        return false;
    }

    public boolean isSetListener() {
        return listener != null;
    }

    public void reload() {
        // Forcing 0 lets Load go ahead even while an earlier load is still at 1.
        state = 0;
        if (mttFullVideoAd != null)
            mttFullVideoAd.destroy();
        mttFullVideoAd = null;
        Load();
    }

    /**
     * Applies the same reload rule as isReady but returns nothing.
     */
    public void checkload() {
        if (state == 0 || state == -1) {
            if (mttFullVideoAd != null)
                mttFullVideoAd.destroy();
            mttFullVideoAd = null;
            Load();
        }
    }

    public void feedback()
    {
        // Sends the ad unit together with the shown ad's platform ID, getAdNetworkRitId value and
        // pre-eCPM, marked as not vertical. Nothing is sent when there is no ad or no show eCPM.
        FeedbackProperty property = new FeedbackProperty();
        property.setAdUnitId(videoID);
        property.setIsVertical(false);
        if (mttFullVideoAd !=null && mttFullVideoAd.getShowEcpm()!=null) {
            property.setAdNetworkPlatformId(mttFullVideoAd.getShowEcpm().getAdNetworkPlatformId());
            property.setAdNetworkRitId(mttFullVideoAd.getShowEcpm().getAdNetworkRitId());
            property.setPreEcpm(mttFullVideoAd.getShowEcpm().getPreEcpm());
            LeopardFeedback.feedback(Unity.getInstance().currentActivity(), property);
        }
    }
}
