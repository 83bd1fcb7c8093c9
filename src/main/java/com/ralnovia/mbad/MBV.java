/*
 * Loads and shows a rewarded video with the ad SDK's GMRewardAd, driven by the inherited integer
 * state. States 0 and -1 allow a new load, 1 means a load is in progress and 2 means an ad is
 * ready. Load moves 0 or -1 to 1 and hands the SDK calls to the UI thread; the load callback then
 * sets 2 on success or -1 on failure, and show plays the ad only at 2. isReady, checkload and
 * reload discard the old ad and restart loading, so repeated isReady calls keep a load going. On
 * close, the listener receives OnComplete with "1" if the SDK verified the reward and "0"
 * otherwise, followed by OnReload.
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
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class MBV extends MV {

    /**
     * The ad of the current load cycle; it is destroyed and set to null before each new Load
     * started by isReady, checkload, reload or show.
     */
    private GMRewardAd mRewardVideoAd;
    /**
     * Set when the SDK reports the ad shown and cleared on close; if show finds it still true, it
     * fails and starts a reload.
     */
    private boolean isShow = false;
    /**
     * Set by onRewardVerify and read on close to choose "1" or "0"; Load clears it, so a verify
     * from an earlier ad does not carry over.
     */
    private boolean isReward = false;

    @Override
    public void Load() {
        // Cleared before the state check, so even a Load that returns early resets the reward
        // flag.
        isReward = false;
        // Only states 0 and -1 get past both checks; states 1 and 2 return at once, and any other
        // value returns at the inner check.
        if ( state != 1 && state != 2 )
        {
            if(state != 0 && state != -1)
            {
                return;
            }
            // Set before posting to the UI thread, so a second Load that arrives before the
            // runnable runs returns early instead of starting another request.
            state = 1;
            Unity.getInstance().currentActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        final Activity activity = Unity.getInstance().currentActivity();

                        // Uses videoID as stored by SetID; each load replaces the field with a new
                        // GMRewardAd.
                        mRewardVideoAd = new GMRewardAd(activity, videoID);

                        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                                .setMuted(true)
                                .setVolume(0.0f)
                                .setRewardName("金币") //奖励的名称
                                .setRewardAmount(1)  //奖励的数量
                                .setUserID("")//用户id
                                .setOrientation(2)//期望视频的播放方向：横屏
                                .build();

                        mRewardVideoAd.setRewardAdListener(new GMRewardedAdListener() {
                            @Override
                            public void onRewardedAdShow() {
                                // Marks playback as started; show checks this flag to refuse a
                                // second show while no close has been reported.
                                isShow = true;
                                if(listener != null)
                                {
                                    listener.OnShow("MBVideo:OnShow");
                                }
                                feedback();
                            }

                            @Override
                            public void onRewardClick() {

                            }

                            @Override
                            public void onRewardVerify(RewardItem rewardItem) {
                                // Only records the reward; the result is reported later in
                                // onRewardedAdClosed.
                                isReward = true;
                            }

                            @Override
                            public void onRewardedAdShowFail(AdError adError) {
                                // A show failure leaves state -1, so the next isReady or checkload
                                // reloads.
                                state = -1;
                                if(listener != null)
                                {
                                    listener.OnFailed("MBVideo:OnFailed");
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                            }

                            @Override
                            public void onVideoError() {
                                state = -1;
                                if(listener != null)
                                {
                                    listener.OnFailed("MBVideo:OnFailed");
                                }
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                isShow = false;
                                // A shown ad is used up: the next isReady loads a fresh one.
                                state = 0;
                                if(listener != null)
                                {
                                    // When a listener is set, the flag picks the result and is
                                    // then reset before OnReload. Without a listener, isReward
                                    // stays set until the next Load clears it.
                                    if(isReward)
                                    {
                                        listener.OnComplete("1");
                                    }
                                    else
                                    {
                                        listener.OnComplete("0");
                                    }
                                    isReward = false;
                                    listener.OnReload("MBVideo:OnReload");
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                                // A skip reports nothing to the listener; if onRewardedAdClosed
                                // runs afterwards, it sets the state to 0.
                                state = -1;
                            }

                        });
                        mRewardVideoAd.loadAd(adSlot, new GMRewardedAdLoadCallback() {
                            @Override
                            public void onRewardVideoAdLoad() {
                                // Only this callback makes the ad showable; onRewardVideoCached
                                // leaves the state unchanged.
                                state = 2;
                                Log.i("unity","MBVideoReady");
                                //广告物料加载成功的回调
                            }

                            @Override
                            public void onRewardVideoCached() {
                            }

                            @Override
                            public void onRewardVideoLoadFail(AdError adError) {
                                // A load failure is only logged; the listener hears of it only
                                // when show is called, and isReady starts a reload.
                                state = -1;
                                Log.i("unity","MBVideoFail"+adError.toString());
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        // Any exception while building or requesting the ad sets the state to -1,
                        // so a later isReady or checkload retries.
                        state = -1;
                    }
                }
            });
        }
    }

    @Override
    public void show() {

        // Any state other than 2 only reports OnFailed and leaves the ad untouched.
        if ( state == 2)
        {
            if(mRewardVideoAd != null)
            {
                // isShow is still true when a shown ad never reported a close: that show is
                // reported as failed, the ad is discarded and a new load starts.
                if(isShow)
                {
                    if(listener != null)
                    {
                        listener.OnFailed("MBVideo:OnFailed");
                    }
                    isShow = false;
                    // Setting -1 before calling Load lets Load pass its state check.
                    state = -1;
                    mRewardVideoAd.destroy();
                    mRewardVideoAd = null;
                    Load();
                }
                else {
                    // The ad is shown on the UI thread with the current activity; the state stays
                    // 2 until an SDK callback changes it.
                    Unity.getInstance().currentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRewardVideoAd.showRewardAd(Unity.getInstance().currentActivity());
                        }
                    });
                }
            }
            else
            {
                // State 2 with no ad object counts as a failure and is left at -1 for the next
                // reload.
                state = -1;
                if(listener != null)
                {
                    listener.OnFailed("MBVideo:OnFailed");
                }
            }
        }
        else {
            if(listener != null)
            {
                listener.OnFailed("MBVideo:OnFailed");
            }
        }
    }

    @Override
    public void destroy() {
        // The SDK's ad is destroyed and the state goes back to 0, so the next isReady loads anew.
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }
        mRewardVideoAd = null;
        state = 0;
    }

    @Override
    public void SetID(String appid, String id, String key) {
        this.appID = appid;
        this.videoID = id;
        // With no ID given, the package name selects a built-in ID for two specific packages; any
        // other package leaves videoID null.
        if(videoID == null) {
            String msg = Unity.getInstance().currentActivity().getPackageName();
            if (msg.equals("com.doding.httleyuan")) {
                this.videoID = "102095147";
            }
            else if (msg.equals("com.doding.scrawlplus")) {
                this.videoID = "102080385";
            }
        }

    }

    @Override
    public boolean isReady() {
        // Returns true only at state 2. States 0 and -1 discard the old ad and start Load, state 1
        // waits, and any other value returns false with no action.
        if ( state == 2 )
        {
            return true;
        }
        else if ( state == 0 )
        {
            if (mRewardVideoAd != null) {
                mRewardVideoAd.destroy();
            }
            mRewardVideoAd = null;
            Load();
            return false;
        }
        else if ( state == 1 )
        {
            return false;
        }
        else if ( state == -1 )
        {
            if (mRewardVideoAd != null) {
                mRewardVideoAd.destroy();
            }
            mRewardVideoAd = null;
            Load();
            return false;
        }
        return false;
    }

    @Override
    public boolean isSetListener() {
        if ( listener != null )
        {
            return true;
        }
        return false;
    }

    @Override
    public void reload () {
        // Forcing state 0 first lets Load run even while a load is pending or an ad is ready; that
        // ad is discarded.
        state = 0;
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }
        mRewardVideoAd = null;
        Load();
    }

    @Override
    public void checkload() {
        // Unlike reload, this restarts only from states 0 and -1 and leaves a pending or ready ad
        // alone.
        if ( state != 0 && state != -1 )
        {
            return;
        }
        if (mRewardVideoAd != null) {
            mRewardVideoAd.destroy();
        }
        mRewardVideoAd = null;
        Load();
    }

    /**
     * Same report as the splash feedback, but keyed by videoID and marked not vertical; nothing is
     * sent when the SDK has no shown-ad info.
     */
    public void feedback() {
        FeedbackProperty feedbackProperty = new FeedbackProperty();
        // 广告位id
        feedbackProperty.setAdUnitId(videoID);

        feedbackProperty.setIsVertical(false);
        if(mRewardVideoAd!=null&&mRewardVideoAd.getShowEcpm()!=null){
            feedbackProperty.setAdNetworkPlatformId(mRewardVideoAd.getShowEcpm().getAdNetworkPlatformId());

            // 填入adnId
            feedbackProperty.setAdNetworkRitId(mRewardVideoAd.getShowEcpm().getAdNetworkRitId());

            feedbackProperty.setPreEcpm(mRewardVideoAd.getShowEcpm().getPreEcpm());

            LeopardFeedback.feedback(Unity.getInstance().currentActivity(), feedbackProperty);
        }
    }
}
