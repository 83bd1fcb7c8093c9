/*
 * Turns remote configuration values (read through UMRemoteConfig) into ad slot IDs and per-format
 * weights, then creates, shows and tracks banner, splash, interstitial, native exit, rewarded
 * video and full-screen video ads for a Unity game. GetData creates a shared full-screen overlay
 * on the UI thread and reads the channel and app version. getUMengData then runs the buildFor*
 * methods, which fill myIDs and write one summary string per format into UnityData; that summary
 * is sent to the Unity object. The show and load methods later read the resolved types, weights
 * and myIDs, and report state back to Unity by message. clearADS sets isPay, and every show method
 * checks it and returns early or reports failure.
 */
package com.ralnovia.ctr;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralnovia.Leopard.LeopardFeedback;
import com.ralnovia.adb.MB;
import com.ralnovia.adb.MBL;
import com.ralnovia.adb.MI;
import com.ralnovia.adb.MN;
import com.ralnovia.adb.MNL;
import com.ralnovia.adb.MS;
import com.ralnovia.adb.MSL;
import com.ralnovia.adb.MV;
import com.ralnovia.adb.MVL;
import com.ralnovia.mbad.MBB;
import com.ralnovia.mbad.MBB2;
import com.ralnovia.mbad.MBFV;
import com.ralnovia.mbad.MBI;
import com.ralnovia.mbad.MBN;
import com.ralnovia.mbad.MBS;
import com.ralnovia.mbad.MBV;
import com.umeng.cconfig.UMRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No member is synchronized. GetData's work runs on the UI thread, and the startTimer task calls
 * showBanner on the Timer's own thread, so the same fields can be touched from more than one
 * thread.
 */
public class AdController {

   
    /**
     * Created eagerly when the class loads; with the private constructor below, this is the only
     * instance, and all configuration and ad state lives on it.
     */
    private static final AdController single = new AdController();
 
    /**
     * Holds the pending one-shot banner retry, or null when none is scheduled. showBanner,
     * startTimer and clearADS all cancel it, so at most one retry is pending at a time.
     */
    private Timer changeTimer;
    
    private String sdk_version = "611";

    private AdController() {}

// Returns the singleton instance
public static AdController getInstance() {

        return single;
    }

 /**
  * Full-screen overlay added to the activity once by GetData, and passed to banner and splash
  * loaders as their container. It stays null until GetData's UI-thread runnable has run, so a
  * banner or splash loaded before that gets null.
  */
 private FrameLayout layout = null;

/**
 * Channel key used to select this build's entry in every *_channel and *_extra JSON value. It is
 * replaced by the UMENG_CHANNEL manifest meta-data when present. buildForAlert also checks whether
 * it starts with "tt".
 */
private String UMChannel = "testad";
/**
 * Replaced by the package versionName. The buildFor* methods test it with contains() against each
 * extra entry's "version" string, so this is a substring match: a version string "1.0.0,1.0.1"
 * matches AppVersion "1.0.1".
 */
private String AppVersion = "1.0.0";

	

/**
 * Slot IDs keyed as "<type>_app_id", "<type>_id" and "<type>_on", plus optional
 * "<type>_default_appid/_id/_type/_key", where type is such as tt_banner. Native exit uses the
 * keys "tt_native_exit_*". buildForAD fills the map first, then the channel builders overwrite
 * app_id and id when their channel entry carries both tt_app_id and tt_gm.
 */
private HashMap<String,String> myIDs = new HashMap<String,String>();

// banner
private MB currentBanner;
/**
 * NONE means there is no live banner object. showBanner only builds a new banner in NONE, and
 * setBannerState turns every FAIL back into NONE.
 */
public ADSTATE bannerState = ADSTATE.NONE;
/**
 * Set by setBannerWeight. Given the values buildForBanner passes, it ends as 0 (off) or 5. Only 5
 * makes showBanner build a banner.
 */
private int bannerType=0;
/**
 * Set by putIDs when the tt_banner config has a gm2 entry, and selects MBB2 over MBB in
 * showBanner. Nothing in this class sets it back to false.
 */
private boolean isNativeBanner = false;

// splash
private MS currentSplash;
/**
 * Set by setSplashWeight; in practice 0 or 4, and only 4 creates a splash in showSplash.
 */
private int splashType=0;


// native
private MN myNativeExit;
/**
 * Set by setNativeWeight to 0 or 3 in practice. Only 3 lets initNative, closeNative and RetryData
 * work with the native exit object.
 */
private int nativeExitType=0;

// inter

private int inter_tt=0;
private MI myInter;
private int interType=0;


//webview
private FrameLayout layout_bg = null;
private String webviewUA = "";

// unity
private String unityADobject;

/**
 * These three fields save the last showBanner arguments and the hide flag, so the startTimer task
 * can show the banner again with the same alignment. bannerSaveHide starts true, which keeps the
 * retry from showing a banner until showBanner has been called once.
 */
private String bannerSaveStr = "TOP";
private int bannerSaveInt = 0;
private boolean bannerSaveHide = true;

/**
 * Set by clearADS and cleared by recoverADS. While true, the readiness checks return false and
 * showBanner and showSplash report failure.
 */
private boolean isPay = false;

/**
 * Becomes true only when the alert JSON has on equal to "1". It becomes false only for a null
 * alert on a channel starting with "tt"; the other alert branches leave it as it was.
 */
public static boolean IsShowAlert = false;


//video
public int video_tt=0;
/**
 * Two rewarded video slots, so one can load while the other shows. videoPickCount alternates
 * between them when both are ready.
 */
public MV video1;
public MV video2;
public int videoPickCount = 0;

//fullvideo
public int fullvideo_tt=0;
public MV fullvideo1;
public MV fullvideo2;
public int fullvideoPickCount = 0;

/**
 * Entry point from Unity. It stores the receiver name and initializes WXCenter and ALICenter with
 * it, then does the rest on the UI thread. The config build has to run after the channel and
 * version are read, because every buildFor* method keys on them; so getUMengData is called at the
 * end of the same runnable and sends its result to Unity as onGetAdData.
 */
public void GetData(String unityobject){
	    unityADobject = unityobject;
		WXCenter.getInstance().init(unityADobject);
		ALICenter.getInstance().init(unityADobject);
		final Activity activity = Unity.getInstance().currentActivity();
	    activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
			   	// The guard makes repeated GetData calls reuse one overlay instead of stacking new
			   	// full-screen views on the activity.
			   	if (layout == null) {
				layout = new FrameLayout(activity);
				activity.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
				layout.setFocusable(true);
				layout.setFocusableInTouchMode(true);
				}	
				
				 // If the manifest has no meta-data, metaData is null and getString throws. The
				 // catch swallows it, and because the version is read afterwards, both UMChannel
				 // and AppVersion then keep their defaults "testad" and "1.0.0".
				 try {
       		        ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
       			                PackageManager.GET_META_DATA);
       			        // The current value is the fallback, so a missing UMENG_CHANNEL key keeps
       			        // "testad".
       			        UMChannel = appInfo.metaData.getString("UMENG_CHANNEL", UMChannel);
       			        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
       			                activity.getPackageName(), 0);
       			        AppVersion = packageInfo.versionName;


       			    Log.i("unity", UMChannel);
       			    Log.i("unity", AppVersion);
				  }catch(Exception e) {
				

       		     }
				 // Runs on the UI thread only after the channel and version above are set.
				 getUMengData();
			
			
            }
        });
	}
	
/**
 * Rebuilds the whole summary into a fresh UnityData and returns it as a string, instead of sending
 * it the way getUMengData does. Afterwards it pushes the possibly changed slot IDs into video,
 * full-screen and native exit objects that already exist. Those objects are not recreated, so new
 * IDs reach them only through SetID.
 */
public String RetryData(){

   // A new object is used so that no key from an earlier build survives into the returned string.
   UnityData = new JSONObject();
   Activity activity = Unity.getInstance().currentActivity();

   // Runs first because the channel builders overwrite the IDs it stores and read its "_on" flags.
   buildForAD(UMRemoteConfig.getInstance().getConfigValue("ad"));
   
   buildForBanner(UMRemoteConfig.getInstance().getConfigValue("banner_channel"),UMRemoteConfig.getInstance().getConfigValue("banner_extra"));

   buildForNative(UMRemoteConfig.getInstance().getConfigValue("native_channel"),UMRemoteConfig.getInstance().getConfigValue("native_extra"));

   buildForInter(UMRemoteConfig.getInstance().getConfigValue("inter_channel"),UMRemoteConfig.getInstance().getConfigValue("inter_extra"));
   
   buildForVideo(UMRemoteConfig.getInstance().getConfigValue("video_channel"),UMRemoteConfig.getInstance().getConfigValue("video_extra"));

   buildForFullVideo(UMRemoteConfig.getInstance().getConfigValue("fullvideo_channel"),UMRemoteConfig.getInstance().getConfigValue("fullvideo_extra"));

   buildForAlert(UMRemoteConfig.getInstance().getConfigValue("alert"));
   
   LeopardFeedback.active(activity);

   buildForPay(UMRemoteConfig.getInstance().getConfigValue("pay"));
   
   buildForSplash(UMRemoteConfig.getInstance().getConfigValue("splash_channel"),UMRemoteConfig.getInstance().getConfigValue("splash_extra"));
   
   // Existing slots are refreshed only while the new weight is positive; with weight 0 they keep
   // their old IDs, but loadVideo/loadFullVideo will not create new ones.
   if(fullvideo_tt > 0)
   {
   	if(fullvideo1 != null)
   	{
   		String appId = myIDs.get("tt_fullvideo_app_id");
   		String codeId = myIDs.get("tt_fullvideo_id");
   		fullvideo1.SetID(appId, codeId, "");
   	}
   	if(fullvideo2 != null)
   	{
   		String appId = myIDs.get("tt_fullvideo_app_id");
   		String codeId = myIDs.get("tt_fullvideo_id");
   		fullvideo2.SetID(appId, codeId, "");
   	}
   }

   if(video_tt > 0)
   {
   	if(video1 != null)
   	{
   		String appId = myIDs.get("tt_video_app_id");
   		String codeId = myIDs.get("tt_video_id");
   		video1.SetID(appId, codeId, "");
   	}
   	if(video2 != null)
   	{
   		String appId = myIDs.get("tt_video_app_id");
   		String codeId = myIDs.get("tt_video_id");
   		video2.SetID(appId, codeId, "");
   	}
   }

   // The tag "exit" matches the one initNative passes when it creates the object.
   if(nativeExitType == 3)
   {
   	String appId = myIDs.get("tt_native_exit_app_id");
   	String codeId = myIDs.get("tt_native_exit_id");
   				
   	if(myNativeExit != null)
   	{
   		myNativeExit.SetID(appId, codeId, "exit");
   	}
   }
    
   return UnityData.toString();
}

/**
 * Runs the same builder sequence as RetryData, but adds keys to the existing UnityData and sends
 * the result to Unity as onGetAdData instead of returning it. It does not touch ad objects that
 * already exist.
 */
public void getUMengData() {
   Activity activity = Unity.getInstance().currentActivity();
   
   buildForAD(UMRemoteConfig.getInstance().getConfigValue("ad"));
   
   buildForBanner(UMRemoteConfig.getInstance().getConfigValue("banner_channel"),UMRemoteConfig.getInstance().getConfigValue("banner_extra"));

   buildForNative(UMRemoteConfig.getInstance().getConfigValue("native_channel"),UMRemoteConfig.getInstance().getConfigValue("native_extra"));

   buildForInter(UMRemoteConfig.getInstance().getConfigValue("inter_channel"),UMRemoteConfig.getInstance().getConfigValue("inter_extra"));
 
   buildForVideo(UMRemoteConfig.getInstance().getConfigValue("video_channel"),UMRemoteConfig.getInstance().getConfigValue("video_extra"));

   buildForFullVideo(UMRemoteConfig.getInstance().getConfigValue("fullvideo_channel"),UMRemoteConfig.getInstance().getConfigValue("fullvideo_extra"));

   buildForAlert(UMRemoteConfig.getInstance().getConfigValue("alert"));
   
   LeopardFeedback.active(activity);

   buildForPay(UMRemoteConfig.getInstance().getConfigValue("pay"));
   
   buildForSplash(UMRemoteConfig.getInstance().getConfigValue("splash_channel"),UMRemoteConfig.getInstance().getConfigValue("splash_extra"));
   
	UnityPlayer.UnitySendMessage(unityADobject, "onGetAdData", UnityData.toString());
}

/**
 * Parses the "ad" value into myIDs. It returns false for null, "0", an empty value or malformed
 * JSON, and true otherwise. For example, {"tt_banner":{"app_id":"A","gm":"B","on":"1"}} stores
 * tt_banner_app_id=A, tt_banner_id=B and tt_banner_on=1.
 */
private boolean buildForAD(String value)
{
    if(value != null && value!="" )
	{
		         if(value==null)
				 { 
					 return false;
				 }
				 else if(value.equals("0"))
				 {
					  return false;
				 }
				 else if(value.equals("") )
				 {
					 return false;
				 }
				 JSONObject   dj;
				 try
                  {
                      // A JSONException from this parse or from the tt_native lookups below
                      // returns false, but IDs already stored for earlier types stay in myIDs.
                      dj = new JSONObject(value);
					  
					 
					 if(dj.has("tt_inter"))
                      { 
						putIDs("tt_inter", dj);  
                      }
					 if(dj.has("tt_banner"))
                      { 
						putIDs("tt_banner", dj);  
                      }
					 if(dj.has("tt_splash"))
                      { 
                         putIDs("tt_splash", dj); 
                      }

					 if(dj.has("tt_native"))
                      { 
						 // Only the "exit" sub-object of tt_native is read. It is stored under
						 // tt_native_exit_* directly, not through putIDs, so the keys match what
						 // buildForNative, initNative and RetryData read.
						 JSONObject      nativeJson = dj.getJSONObject("tt_native");
					 	if(nativeJson.has("exit"))
				         {
				     	 	 JSONObject       exitJson = nativeJson.getJSONObject("exit");
                             myIDs.put("tt_native" + "_exit_app_id","" + exitJson.getString("app_id"));
                             myIDs.put("tt_native" + "_exit_id","" + exitJson.getString("gm"));
			 			 	 myIDs.put("tt_native" + "_exit_on","" + exitJson.getString("on"));
									   
				         }
		
                      }

					 if(dj.has("tt_video"))
                      { 
						putIDs("tt_video", dj);  
                      }
					 if(dj.has("tt_fullvideo"))
                      { 
						putIDs("tt_fullvideo", dj);  
                      }

				  }
                 catch (JSONException e)
                  {
                      return false;
                  }
    }
    else
    {
    
               return false;
     }
    return true;
}
	/**
	 * Copies one type's app_id, gm and on into myIDs, in that order. A missing field throws a
	 * JSONException that is swallowed, so the keys written before the failure stay; for example, a
	 * missing "on" leaves app_id and id set but no _on key, and the builders then treat the slot
	 * as on.
	 */
	private void putIDs(String type,JSONObject dj)
	{
			
			try {
				JSONObject      dj_one = dj.getJSONObject(type);
				myIDs.put(type + "_app_id","" + dj_one.getString("app_id"));
				myIDs.put(type + "_id","" + dj_one.getString("gm"));
				myIDs.put(type + "_on","" + dj_one.getString("on"));

				// The block is entered only when both default IDs exist, but it also reads
				// gm_default_type and gm_default_key. If either is missing, the two IDs are stored
				// and the rest is skipped by the exception.
				if(dj_one.has("gm_default_appid") && dj_one.has("gm_default_id"))
				{
					myIDs.put(type + "_default_appid","" + dj_one.getString("gm_default_appid"));
					myIDs.put(type + "_default_id","" + dj_one.getString("gm_default_id"));
					myIDs.put(type + "_default_type","" + dj_one.getString("gm_default_type"));
					myIDs.put(type + "_default_key","" + dj_one.getString("gm_default_key"));
				}

				// gm2 takes the place of the gm slot ID. For any banner type it also switches
				// showBanner to the MBB2 class.
				if(dj_one.has("gm2") ){
					if(type.contains("banner"))
					{
						isNativeBanner = true;
					}
					myIDs.remove(type + "_id");
					myIDs.put(type + "_id","" + dj_one.getString("gm2"));
				}
			} catch (JSONException e) {
				
			}
	   
	}
	
	/**
	 * Resolves the banner type in this order: "close" or unusable input turns it off; a matching
	 * version entry in the extra JSON takes the place of the channel weight; a positive weight is
	 * zeroed when tt_banner_on is "0"; finally weight 0 maps to "none" and any other weight to
	 * "tt". Example: channel {"testad":{"tt":"3"}} with no extra gives weight 3, type "tt" and
	 * banner "5".
	 */
	private boolean buildForBanner(String banner_channel,String banner_extra)
	{
	   if(banner_channel == null)
		 {
				setBannerWeight("none");
				return false;
		 }
		  if(banner_extra != null && banner_extra.equals("close") )
		 {
			
				setBannerWeight("none");
				return false;
		 }
		  
		  if(banner_channel== "" && banner_extra== "")
						{
							setBannerWeight("none");
							return false;    
					   } 
	     try
    	{
			boolean needResetToYuan = false;
			 int versionWeight = 0;
			 // An extra of "0" or "" means no per-version rules.
			 if(banner_extra != null && !banner_extra.equals("0") && !banner_extra.equals("") )
			 {
			 JSONObject       extraJson  = new JSONObject(banner_extra);
			 if(extraJson.has(UMChannel))
			 {
				JSONArray jArray = extraJson.getJSONArray(UMChannel);
				// The loop is 1-based but reads index i-1, so it covers every element; break makes
				// the first entry whose version matches AppVersion win.
				for(int i=1;i<=jArray.length();++i)
				{
						if(jArray.getJSONObject(i-1).getString("version").contains(AppVersion))
						{
							needResetToYuan = true;
							if(jArray.getJSONObject(i-1).has("tt"))
							{
								// A non-numeric "tt" throws NumberFormatException. That is not a
								// JSONException, so the catch below does not handle it and it
								// leaves this method.
								versionWeight = Integer.parseInt(jArray.getJSONObject(i-1).getString("tt"));
							}
							break;	 
						}
				}

				
					            
			  }

			 }
			
	         int tt_banner_weight = 0;

		    // If this channel has no entry, the weight stays 0 and the banner is off.
		    if(banner_channel != null && !banner_channel.equals("0") && !banner_channel.equals(""))
			{
				JSONObject       channelJson = new JSONObject(banner_channel);
				
							if(channelJson.has(UMChannel))
							{
								JSONObject       channelEntry = channelJson.getJSONObject(UMChannel);

								// Both keys must be present for the channel entry to override the
								// IDs buildForAD stored; otherwise those IDs stay.
								if(channelEntry.has("tt_app_id") && channelEntry.has("tt_gm"))
								{
									if(myIDs.containsKey("tt_banner_app_id") == true)
									{
										myIDs.remove("tt_banner_app_id");
									}
									myIDs.put("tt_banner_app_id","" + channelEntry.getString("tt_app_id"));

									if( myIDs.containsKey("tt_banner_id")== true)
									{
										myIDs.remove("tt_banner_id");
									}
									myIDs.put("tt_banner_id","" + channelEntry.getString("tt_gm"));

								}
								// Once a version entry has matched, the channel's own "tt" is
								// ignored.
								if(needResetToYuan == false)
								{
									
									if(channelEntry.has("tt") )
									{
									tt_banner_weight = Integer.parseInt(channelEntry.getString("tt"));

									}
									else
									{
									tt_banner_weight = 0;
									}
								}
								
								
							}
	            }

			 // The version weight wins even when it is 0: a matching entry without "tt" turns the
			 // banner off for that app version, whatever the channel weight is.
			 if(needResetToYuan == true){
			 	tt_banner_weight = versionWeight;
			 }
					

		 String ad_type = "none";


		  // The on flag is checked only for a positive weight, and a missing tt_banner_on counts
		  // as on.
		  if(tt_banner_weight > 0)
	    	{
	    		int on = 1;
	    		if(myIDs.containsKey("tt_banner_on"))
	           {
			   	   String strOn = myIDs.get("tt_banner_on");
	               if(strOn.equals("0"))
	              {
	                on = 0;
	              }
	          }
	    	
	    		if(on == 0)
	    		{
	    		tt_banner_weight = 0;
	    		}
	    	}
		 

		ad_type = setAdTypeBanner(tt_banner_weight);
		setBannerWeight(ad_type);
	    
		
		  	
	    }	
		catch (JSONException e)
			{
			    setBannerWeight("none");
				return false;
			}
		
		return true;
	}
	 
	 /**
	  * Follows the same resolution as buildForBanner but returns nothing and has no both-empty
	  * check. It also copies a top-level "region" from the channel JSON into
	  * AppIDCenter.SplashRegion, whether or not this channel has an entry.
	  */
	 private void buildForSplash(String splash_channel,String splash_extra)
	{
		 if(splash_channel == null)
		 {
				setSplashWeight("none");
				return ;
		 }
		  if(splash_extra != null && splash_extra.equals("close") )
		 {
			
				setSplashWeight("none");
				return;
		 }
		try
    	{
			boolean needResetToYuan = false;
			 int versionWeight = 0;
			 // The per-version rules work as in buildForBanner: the first entry whose version
			 // contains AppVersion supplies the weight.
			 if(splash_extra != null && !splash_extra.equals("0") && !splash_extra.equals("") )
			 {
			 JSONObject       extraJson  = new JSONObject(splash_extra);
			 if(extraJson.has(UMChannel))
			 {
				 JSONArray jArray = extraJson.getJSONArray(UMChannel);
				 for(int i=1;i<=jArray.length();++i)
				 {
					 if(jArray.getJSONObject(i-1).getString("version").contains(AppVersion))
					 {
						 needResetToYuan = true;
						 if(jArray.getJSONObject(i-1).has("tt"))
						 {
							 versionWeight = Integer.parseInt(jArray.getJSONObject(i-1).getString("tt"));
						 }
						 break;
					 }
				 }
			 }
			 }
			int tt_splash_weight = 0;
			
									 
			if(splash_channel != null && !splash_channel.equals("0") && !splash_channel.equals("") )
			 {
					JSONObject       channelJson = new JSONObject(splash_channel);

					if(channelJson.has("region"))
					{
						AppIDCenter.SplashRegion = channelJson.getString("region");
					}

							// Channel-specific IDs override those stored by buildForAD only when
							// both tt_app_id and tt_gm are present.
							if(channelJson.has(UMChannel))
							{
								JSONObject       channelEntry = channelJson.getJSONObject(UMChannel);
								if(channelEntry.has("tt_app_id") && channelEntry.has("tt_gm"))
								{
									if(myIDs.containsKey("tt_splash_app_id") == true)
									{
										myIDs.remove("tt_splash_app_id");
									}
									myIDs.put("tt_splash_app_id","" + channelEntry.getString("tt_app_id"));

									if( myIDs.containsKey("tt_splash_id")== true)
									{
										myIDs.remove("tt_splash_id");
									}
									myIDs.put("tt_splash_id","" + channelEntry.getString("tt_gm"));

								}

								if(needResetToYuan == false)
								{
			 					if(channelEntry.has("tt") )
									{
									tt_splash_weight = Integer.parseInt(channelEntry.getString("tt"));
									}
									else
								{
									tt_splash_weight = 0;
								}

								}
									
							}
				 
				
			 }

			// A matched version entry without "tt" leaves versionWeight at 0 and so turns the
			// splash off.
			if(needResetToYuan == true)
			{
				tt_splash_weight = versionWeight;
			}

			 String ad_type = "none";

	         if(tt_splash_weight > 0)
	    	 {
	    		int on = 1;
	    		if(myIDs.containsKey("tt_splash_on"))
	           {
			   	   String strOn = myIDs.get("tt_splash_on");
	               if(strOn.equals("0"))
	               {
	                on = 0;
	               }
	          }
	    		
	    		if(on == 0)
	    		{
	    		tt_splash_weight = 0;
	    		}
	    	 }
	    	    
		// setAdTypeSplash only returns "none" or "tt", so splashType ends as 0 or 4.
		ad_type = setAdTypeSplash(tt_splash_weight);
		setSplashWeight(ad_type);

	
		
		}	
		catch (JSONException e)
			{
				setSplashWeight("none");
				return;
			}
	}
	
	
	
	/**
	 * Resolves the interstitial weight the same way as the banner, but keeps the number instead of
	 * mapping it to a type name. It also passes along a show time, so UnityData "inter" becomes
	 * "weight|time", for example "2|30"; with no time it is "2|0".
	 */
	private boolean buildForInter(String inter_channel,String inter_extra)
	{

	if(inter_channel == null)
		 {
				setInterWeight(0,"0");
				return false;
		 }
		  if(inter_extra != null && inter_extra.equals("close") )
		 {
			
				setInterWeight(0,"0");
				return false;
		 }

		  if(inter_channel== "" && inter_extra== "")
						{
							setInterWeight(0,"0");
							return false;    
					   } 
		try
    	{
			String showTime = "0";
			
			boolean needResetToYuan = false;
			 int versionWeight = 0;

	     // The per-version override works as in buildForBanner.
	     if(inter_extra != null && !inter_extra.equals("0") && !inter_extra.equals("") )
			 {
			 JSONObject       extraJson  = new JSONObject(inter_extra);
			 if(extraJson.has(UMChannel))
			 {
				JSONArray jArray = extraJson.getJSONArray(UMChannel);
				     
				for(int i=1;i<=jArray.length();++i)
				{
						if(jArray.getJSONObject(i-1).getString("version").contains(AppVersion))
						{
							needResetToYuan = true;
							if(jArray.getJSONObject(i-1).has("tt"))
							{
								versionWeight = Integer.parseInt(jArray.getJSONObject(i-1).getString("tt"));
							}
							break;	 
						}
				}		
			  }
			 }
			
	         int tt_inter_weight = 0;
						
			if(inter_channel != null && !inter_channel.equals("0") && !inter_channel.equals("") )
			 {
					JSONObject       channelJson = new JSONObject(inter_channel);

							if(channelJson.has(UMChannel))
							{
								JSONObject       channelEntry = channelJson.getJSONObject(UMChannel);

								if(channelEntry.has("tt_app_id") && channelEntry.has("tt_gm"))
								{
									if(myIDs.containsKey("tt_inter_app_id") == true)
									{
										myIDs.remove("tt_inter_app_id");
									}
									myIDs.put("tt_inter_app_id","" + channelEntry.getString("tt_app_id"));

									if( myIDs.containsKey("tt_inter_id")== true)
									{
										myIDs.remove("tt_inter_id");
									}
									myIDs.put("tt_inter_id","" + channelEntry.getString("tt_gm"));

								}

								if(needResetToYuan == false)
								{
			 						if(channelEntry.has("tt") )
									{
									tt_inter_weight = Integer.parseInt(channelEntry.getString("tt"));
									}
									else
									{
									tt_inter_weight = 0;
 									}
								}
								
								// "time" is read from the top level of the channel JSON, not from
								// this channel's entry, but only when this channel has an entry.
								if(channelJson.has("time") )
								{
									showTime = channelJson.getString("time");
								}
								
							}
				 
				
			 }
		
	    	if(needResetToYuan == true)
			{
	    		tt_inter_weight = versionWeight;
			}

	    	// Zeroes a positive weight when tt_inter_on is "0"; a missing flag counts as on.
	    	if(tt_inter_weight > 0)
	    	{
	    		int on = 1;
	    		if(myIDs.containsKey("tt_inter_on"))
	           {
			   	   String strOn = myIDs.get("tt_inter_on");
	               if(strOn.equals("0"))
	              {
	                on = 0;
	              }
	          }
	    	
	    		if(on == 0)
	    		{
	    			tt_inter_weight = 0;
	    		}
	    	}
	    	    
			setInterWeight(tt_inter_weight,showTime);
			
			
		}	
		catch (JSONException e)
			{
				setInterWeight(0,"0");
				return false;
			}
			
			return true;
	}

	/**
	 * Same resolution as the banner, except that the config is nested one level deeper under
	 * "exit". The IDs go to tt_native_exit_* and the on flag is tt_native_exit_on.
	 */
	private boolean buildForNative(String native_channel,String native_extra)
	{
		 if(native_channel == null)
		 {
				setNativeWeight("none","exit");
				return false;
		 }
		  if(native_extra != null && native_extra.equals("close") )
		 {
			
				setNativeWeight("none","exit");
				return false;
		 }

		  if(native_channel== "" && native_extra== "")
						{
							setNativeWeight("none","exit");
							return false;    
					   } 
		try
    	{
			boolean needResetToYuan = false;
			 int versionWeight = 0;

	     if(native_extra != null && !native_extra.equals("0") && !native_extra.equals("") )
			 {
			 JSONObject       extraJson  = new JSONObject(native_extra);
			 if(extraJson.has(UMChannel))
			 {
				// Here the extra value for the channel is an object whose "exit" holds the version
				// array, not a bare array as in the other builders.
				JSONObject       extraEntry = extraJson.getJSONObject(UMChannel);
				if(extraEntry.has("exit"))
				{
					JSONArray jArray = extraEntry.getJSONArray("exit");

					for(int i=1;i<=jArray.length();++i)
					{
							if(jArray.getJSONObject(i-1).getString("version").contains(AppVersion))
							{
								needResetToYuan = true;
								if(jArray.getJSONObject(i-1).has("tt"))
								{
									versionWeight = Integer.parseInt(jArray.getJSONObject(i-1).getString("tt"));
								}
								break;	 
							}
					}
				}
			  }
			 }
			
	         int tt_native_weight = 0;
						
			if(native_channel != null && !native_channel.equals("0") && !native_channel.equals("") )
			 {
					JSONObject       channelJson = new JSONObject(native_channel);

							if(channelJson.has(UMChannel))
							{
								JSONObject       channelEntry = channelJson.getJSONObject(UMChannel);

								// A channel entry without "exit" leaves the weight at 0 unless a
								// version entry matched.
								if(channelEntry.has("exit"))
								{
									JSONObject       exitEntry = channelEntry.getJSONObject("exit");

									if(exitEntry.has("tt_app_id") && exitEntry.has("tt_gm"))
									{
										if(myIDs.containsKey("tt_native_exit_app_id") == true)
										{
											myIDs.remove("tt_native_exit_app_id");
										}
										myIDs.put("tt_native_exit_app_id","" + exitEntry.getString("tt_app_id"));

										if( myIDs.containsKey("tt_native_exit_id")== true)
										{
											myIDs.remove("tt_native_exit_id");
										}
										myIDs.put("tt_native_exit_id","" + exitEntry.getString("tt_gm"));

									}

									if(needResetToYuan == false)
									{
				 						if(exitEntry.has("tt") )
										{
										tt_native_weight = Integer.parseInt(exitEntry.getString("tt"));
										}
										else
										{
										tt_native_weight = 0;
	 									}
									}
								}
								
							}
				 
				
			 }
		
	    	if(needResetToYuan == true)
			{
	    		tt_native_weight = versionWeight;
			}

	    	if(tt_native_weight > 0)
	    	{
	    		int on = 1;
	    		if(myIDs.containsKey("tt_native_exit_on"))
	           {
			   	   String strOn = myIDs.get("tt_native_exit_on");
	               if(strOn.equals("0"))
	              {
	                on = 0;
	              }
	          }
	    	
	    		if(on == 0)
	    		{
	    			tt_native_weight = 0;
	    		}
	    	}
	    	    
			// setAdTypeNative maps to "none" or "tt", so nativeExitType ends as 0 or 3.
			setNativeWeight(setAdTypeNative(tt_native_weight),"exit");
			
			
		}	
		catch (JSONException e)
			{
				setNativeWeight("none","exit");
				return false;
			}
			
			return true;
	}
	
	/**
	 * Resolves the rewarded video weight plus seven display options and sends them as one
	 * pipe-joined value. When the remote value is null, two specific package names get weight 1
	 * with canvas and normal set to "1"; any other package gets all zeros.
	 */
	private boolean buildForVideo(String video_channel,String video_extra)
	{

			if(video_channel == null)
		 {
				String pkn = Unity.getInstance().currentActivity().getPackageName();
				if( pkn.equals("com.doding.httleyuan") )
				{
					setVideoWeight(1,"0","0","0","1","1","0","0");
				}
				else if( pkn.equals("com.doding.scrawlplus") )
				{
					setVideoWeight(1,"0","0","0","1","1","0","0");
				}
				else
				{
					setVideoWeight(0,"0","0","0","0","0","0","0");
				}
				

			
				return false;
		 }
		  if(video_extra != null && video_extra.equals("close") )
		 {
			
				setVideoWeight(0,"0","0","0","0","0","0","0");
				return false;
		 }

		  if(video_channel== "" && video_extra== "")
						{
							setVideoWeight(0,"0","0","0","0","0","0","0");
							return false;    
					   } 
		try
    	{
			// Each option defaults to "0" and is replaced only when the top-level channel JSON has
			// the key and this channel has an entry.
			String percent = "0";
            String hint = "0"; 
            String pen = "0";     
			String canvas = "0";
			String normal = "0";   
			String seq = "0";  
			String menu = "0";   
			
			boolean needResetToYuan = false;
			 int versionWeight = 0;

	       if(video_extra != null && !video_extra.equals("0") && !video_extra.equals("") )
			 {
			 JSONObject       extraJson  = new JSONObject(video_extra);
			 if(extraJson.has(UMChannel))
			 {
				JSONArray jArray = extraJson.getJSONArray(UMChannel);
				     
				for(int i=1;i<=jArray.length();++i)
				{
						
						// The version override works as in buildForBanner.
						if(jArray.getJSONObject(i-1).getString("version").contains(AppVersion))
						{
							needResetToYuan = true;
							if(jArray.getJSONObject(i-1).has("tt"))
							{
								versionWeight = Integer.parseInt(jArray.getJSONObject(i-1).getString("tt"));
							}
							break;
							 
						}
				}
			  }
			
			 }
			 
	
	         int tt_video_weight = 0;


			if(video_channel != null && !video_channel.equals("0") && !video_channel.equals("") )
			 {
					JSONObject       channelJson = new JSONObject(video_channel);

							if(channelJson.has(UMChannel))
							{
								JSONObject       channelEntry = channelJson.getJSONObject(UMChannel);

								if(channelEntry.has("tt_app_id") && channelEntry.has("tt_gm"))
								{
									if(myIDs.containsKey("tt_video_app_id") == true)
									{
										myIDs.remove("tt_video_app_id");
									}
									myIDs.put("tt_video_app_id","" + channelEntry.getString("tt_app_id"));

									if( myIDs.containsKey("tt_video_id")== true)
									{
										myIDs.remove("tt_video_id");
									}
									myIDs.put("tt_video_id","" + channelEntry.getString("tt_gm"));

								}

								if(needResetToYuan == false)
								{
			 					if(channelEntry.has("tt") )
									{
									tt_video_weight = Integer.parseInt(channelEntry.getString("tt"));
									}
									else
									{
									tt_video_weight = 0;
									}
								}
								
								
					            
								if(channelJson.has("percent") )
								{
									percent = channelJson.getString("percent");
								}
								if(channelJson.has("hint") )
								{
									hint = channelJson.getString("hint");
								}

								if(channelJson.has("pen") )
								{
									pen = channelJson.getString("pen");
								}

								if(channelJson.has("canvas") )
								{
									canvas = channelJson.getString("canvas");
								}

								if(channelJson.has("normal") )
								{
									normal = channelJson.getString("normal");
								}

								if(channelJson.has("seq") )
								{
									seq = channelJson.getString("seq");
								}

								if(channelJson.has("menu") )
								{
									menu = channelJson.getString("menu");
								}

								
							}
				 
				
			 }
	    	// A matched version entry replaces the channel weight, even with 0.
	    	if(needResetToYuan == true)
			{
	    		tt_video_weight = versionWeight;
			}

	    	// Zeroes a positive weight when tt_video_on is "0"; a missing flag counts as on.
	    	if(tt_video_weight > 0)
	    	{
	    		int on = 1;
	    		if(myIDs.containsKey("tt_video_on"))
	           {
			   	   String strOn = myIDs.get("tt_video_on");
	               if(strOn.equals("0"))
	              {
	                on = 0;
					
	              }
	          }
	    	
	    		if(on == 0)
	    		{
	    		tt_video_weight = 0;
	    		}
	    	}

	    	    
			setVideoWeight(tt_video_weight,percent,hint,pen,canvas,normal,seq,menu);
			
			
		}	
		catch (JSONException e)
			{
				setVideoWeight(0,"0","0","0","0","0","0","0");
				return false;
			}
			
			return true;
}

/**
 * Works like buildForInter, with the weight and "time" going to UnityData "fullvideo" as
 * "weight|time".
 */
private boolean buildForFullVideo(String fullvideo_channel,String fullvideo_extra)
{

	if(fullvideo_channel == null)
		 {
				setFullVideoWeight(0,"0");
				return false;
		 }
		  if(fullvideo_extra != null && fullvideo_extra.equals("close") )
		 {
			
				setFullVideoWeight(0,"0");
				return false;
		 }

		  if(fullvideo_channel== "" && fullvideo_extra== "")
						{
							setFullVideoWeight(0,"0");
							return false;    
					   } 
		try
    	{
			String showTime = "0";

			boolean needResetToYuan = false;
			 int versionWeight = 0;
			 // The per-version override works as in buildForBanner.
			 if(fullvideo_extra != null && !fullvideo_extra.equals("0") && !fullvideo_extra.equals("") )
									{
								    JSONObject       extraJson  = new JSONObject(fullvideo_extra);
								    if(extraJson.has(UMChannel))
								    {
									   JSONArray jArray = extraJson.getJSONArray(UMChannel);
									        
									    for(int i=1;i<=jArray.length();++i)
									    {
									    	
									    	if(jArray.getJSONObject(i-1).getString("version").contains(AppVersion))
									    	{
									    		needResetToYuan = true;
									    		if(jArray.getJSONObject(i-1).has("tt"))
									    		{
									    			versionWeight = Integer.parseInt(jArray.getJSONObject(i-1).getString("tt"));
									    		}
									    		break;
									    		 
									    	}
									    }
								     }
									
									}
			
	       int tt_fullvideo_weight = 0;


			if(fullvideo_channel != null && !fullvideo_channel.equals("0") && !fullvideo_channel.equals("") )
			 {
					JSONObject       channelJson = new JSONObject(fullvideo_channel);

							if(channelJson.has(UMChannel))
							{
								JSONObject       channelEntry = channelJson.getJSONObject(UMChannel);

								if(channelEntry.has("tt_app_id") && channelEntry.has("tt_gm"))
								{
									if(myIDs.containsKey("tt_fullvideo_app_id") == true)
									{
										myIDs.remove("tt_fullvideo_app_id");
									}
									myIDs.put("tt_fullvideo_app_id","" + channelEntry.getString("tt_app_id"));

									if( myIDs.containsKey("tt_fullvideo_id")== true)
									{
										myIDs.remove("tt_fullvideo_id");
									}
									myIDs.put("tt_fullvideo_id","" + channelEntry.getString("tt_gm"));

								}

							 
				

							if(needResetToYuan == false)
							 {
							
							 if(channelEntry.has("tt") )
								{
								tt_fullvideo_weight = Integer.parseInt(channelEntry.getString("tt"));
								}
								else
								{
								tt_fullvideo_weight = 0;
								}
							}		
													
							// As for inter, "time" comes from the top level of the channel JSON
							// and is read only when this channel has an entry.
							if(channelJson.has("time") )
							{
								showTime = channelJson.getString("time");
							}
								
							}
				 
				
			 }
	    	if(needResetToYuan == true)
			{
	    		tt_fullvideo_weight = versionWeight;
			}

	    	// A positive weight is zeroed when tt_fullvideo_on is "0".
	    	if(tt_fullvideo_weight > 0)
	    	{
	    		int on = 1;
	    		if(myIDs.containsKey("tt_fullvideo_on"))
	           {
			   	   String strOn = myIDs.get("tt_fullvideo_on");
	               if(strOn.equals("0"))
	              {
	                on = 0;
					
	              }
	          }
	    	
	    		if(on == 0)
	    		{
	    		tt_fullvideo_weight = 0;
	    		}
	    	}

	    	    
			setFullVideoWeight(tt_fullvideo_weight,showTime);
			
			
		}	
		catch (JSONException e)
			{
			
				setFullVideoWeight(0,"0");
				return false;
			}
			
			return true;
	
}

/**
 * Writes "pay" as "1" only when the value is JSON with on equal to "1". Null, "close", "",
 * malformed JSON, a missing "on" or any other on value all give "0". It returns false only for
 * null.
 */
private boolean buildForPay(String pay)
	{
		if(pay == null)
		 {
				
			 try {
				 String pkn = Unity.getInstance().currentActivity().getPackageName();
				 if( pkn.equals("com.doding.httleyuan") )
				 {
					 UnityData.put("pay", "0");
				 }
				 else if( pkn.equals("com.doding.scrawlplus") )
				 {
					 UnityData.put("pay", "0");
				 }
				 else
				 {
					 UnityData.put("pay", "0");
				 }
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
				return false;
		 }
		  if(pay != null && (pay.equals("close") || pay.equals("")))
		 {
			
				try {
					 UnityData.put("pay", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
		 }
		 
		try
    	{
		
			   
			JSONObject       payJson = new JSONObject(pay);

			if(payJson.has("on"))
            {
		            if(payJson.getString("on").equals("1"))
			        {
			        	try {
							UnityData.put("pay","1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        }
			        else
			         {
			        	try {
							UnityData.put("pay","0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        }
            	

	     	}
			 else
             {
             	try {
					UnityData.put("pay","0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
             }
		}
		catch (JSONException e)
		{
			try {
				UnityData.put("pay", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return true;
	 }

	/**
	 * Writes "alert". A null value on a channel starting with "tt" gives "1" and sets IsShowAlert
	 * false. On other channels, null, "close" or "" gives "0". JSON with on equal to "1" gives "1"
	 * and sets IsShowAlert true; any other JSON or a parse error gives "0".
	 */
	private boolean buildForAlert(String alert)
	{
		if(alert == null)
		 {
			if( UMChannel.startsWith("tt") )
			{
				IsShowAlert = false;
			    try {
					 UnityData.put("alert", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
		 }
		  if(alert == null || alert.equals("close") || alert.equals("") )
		 {
			
			 try {
				 UnityData.put("alert", "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 return true;
		 }
		try
    	{
		
			
			JSONObject       alertJson = new JSONObject(alert);

			if(alertJson.has("on"))
            {
		            if(alertJson.getString("on").equals("1"))
			        {
			        	IsShowAlert = true;
			        	try {
							UnityData.put("alert","1");
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        }
			        else
			         {
			        	try {
							UnityData.put("alert","0");
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        }
            	

	     	}
			 else
             {
             	try {
					UnityData.put("alert","0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
             }
		}
		catch (JSONException e)
		{
			try {
				UnityData.put("alert", "0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}

/**
 * Summary of the resolved config sent to or returned to Unity. Its keys are banner, splash,
 * native, inter, video, fullvideo, alert and pay, and every value is a string. RetryData replaces
 * the whole object.
 */
public JSONObject UnityData = new JSONObject();
    
    /**
     * Maps a type name to a code and records it as UnityData "splash". Any name not listed,
     * including "none", gives 0.
     */
    private void setSplashWeight(String sp)
    {
    	if(sp.equals("gdt"))
    		splashType = 1;
    	else if(sp.equals("bd"))
    		splashType = 2;
    	else if(sp.equals("oppo"))
    		splashType = 3;
    	else if(sp.equals("tt"))
    		splashType = 4;
 		else splashType = 0;

        try {
			UnityData.put("splash", "" + splashType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Maps a type name to bannerType and records it as UnityData "banner". From buildForBanner
     * only "none" (0) or "tt" (5) arrive.
     */
    private void setBannerWeight(String sp)
    {
    	if(sp.equals("gdt"))
    		bannerType = 1;
    	else if(sp.equals("bd"))
    		bannerType = 2;
    	else if(sp.equals("oppo"))
    		bannerType = 3;
    	else if(sp.equals("gdt2"))
    		bannerType = 4;
    	else if(sp.equals("tt"))
    		bannerType = 5;
 		else bannerType = 0;

        try {
			UnityData.put("banner", "" + bannerType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Only the "exit" slot is handled; any other slot name changes nothing and writes nothing to
	 * UnityData.
	 */
	private void setNativeWeight(String sp,String ns)
    {
    	if(ns.equals("exit"))
    	{
    	    if(sp.equals("bd"))
    		   nativeExitType = 2;
    	    else if(sp.equals("gdt"))
    		   nativeExitType = 1;
			else if(sp.equals("tt"))
    		   nativeExitType = 3;
 		    else nativeExitType = 0;

             try {
				UnityData.put("native",""+ nativeExitType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }

	/**
	 * Stores the weight that isInterReady gates on and records "weight|showTime", for example
	 * "0|0" when the interstitial is off.
	 */
	private void setInterWeight(int ad_type,String showTime)
	{
		inter_tt = ad_type;

        try {
			UnityData.put("inter", inter_tt + "|" + showTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Records "video" as weight, percent, hint, pen, canvas, normal and menu joined by "|"; the
	 * null-config default for the two named packages yields "1|0|0|0|1|1|0".
	 */
	private void setVideoWeight(int ad_type,String percent,String hint,String pen,String canvas,String normal,String seq,String menu)
	{
		video_tt = ad_type;

		
              
        try {
			UnityData.put("video", video_tt + "|" + percent + "|" + hint + "|" + pen+ "|" + canvas+ "|" + normal+ "|" + menu);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Stores the weight that gates loadFullVideo and records "weight|showTime".
	 */
	private void setFullVideoWeight(int ad_type,String showTime)
	{
		fullvideo_tt = ad_type;
		try {
			UnityData.put("fullvideo", fullvideo_tt + "|" + showTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    

	
	/**
	 * Uses alignment type 0.
	 */
	public void showBanner(String align)
	{
		showBanner(align,0);
	}

	/**
	 * Cancels any pending retry and saves the arguments for it, then reports FAIL with width -1
	 * when the banner is off or isPay is set. In state NONE it builds, wires and loads a new
	 * banner; in any other state it only re-aligns the existing one.
	 */
	public void showBanner(String align,int type)
	{
		if(changeTimer != null)
	    {
			changeTimer.cancel();
			changeTimer = null;
	    } 
        bannerSaveStr = align;
		bannerSaveInt = type;
		bannerSaveHide = false;

		Log.i("unity", "showBanner " + bannerType);
		
	    if(bannerType == 0 || isPay) 
		{
			setBannerState(ADSTATE.FAIL,-1);
			return;
		}

		if(bannerState == ADSTATE.NONE)
		{
			bannerState = ADSTATE.LOADING;

			// Only type 5 creates a banner object, and isNativeBanner chooses the class. Other
			// types leave currentBanner null and fail below.
			if(bannerType == 5)
		    {
			if(isNativeBanner == false)
			{
			currentBanner = new MBB();
			}
			else{
			currentBanner = new MBB2();
			}
			currentBanner.SetID(myIDs.get("tt_banner_app_id"),myIDs.get("tt_banner_id"));
		    }
			
			
			// State goes back to NONE before the FAIL report, so a later call can try again.
			if(currentBanner == null)
			{
				bannerState = ADSTATE.NONE;
				setBannerState(ADSTATE.FAIL,-1);
				return;
			}
			currentBanner.SetAlign(align,type);
			// OnFailed schedules the 20-second retry. OnClose goes through the FAIL branch with
			// width 0, which resets the state to NONE and drops the banner reference.
			currentBanner.SetListener(new MBL(){

				public void OnShow(String name,int w)
				{
					Log.i("unity",name + w);
					setBannerState(ADSTATE.SHOW,w);
				}
				public void OnReady(String name)
				{
					Log.i("unity",name);
					setBannerState(ADSTATE.READY,0);
				}
				public void OnFailed(String name)
				{
					Log.i("unity",name);
					setBannerState(ADSTATE.FAIL,-1);

					startTimer();
				}
				public void OnClose(String name)
				{
					Log.i("unity",name);
					setBannerState(ADSTATE.FAIL,0);
				}
				public void OnClick(String name)
				{
					Log.i("unity",name);
				}
			});

			// Loads into the shared overlay created by GetData.
			currentBanner.Load(layout);
		}
		else
		{
			if(currentBanner != null)
			{
				currentBanner.SetAlign(align,type);
			}
		}
	}

	/**
	 * Schedules a single retry 20 seconds after a banner failure. The task gives up if a banner
	 * already exists or the banner type is 0. If the banner was hidden meanwhile, it waits another
	 * 20 seconds instead of showing. Any timer already pending is cancelled first.
	 */
	private void startTimer()
	{
		
		if(changeTimer != null)
	    {
			changeTimer.cancel();
			changeTimer = null;
	    } 
		
			changeTimer = new Timer();
		final Timer timer = changeTimer;
		
		TimerTask timerTask = new TimerTask() {     
		            @Override
		            public void run() {
		                // The Timer's thread ends once this one-shot task returns. The field is
		                // cleared so that showBanner and startTimer, called from this task, do not
		                // cancel it again.
		                timer.cancel();
		                changeTimer = null;
		            	// This check stops the retry from building a second banner when showBanner
		            	// has already succeeded since the failure.
		            	if(bannerState != ADSTATE.NONE || currentBanner != null || bannerType == 0)
		                return;
			            if(!bannerSaveHide)
					    {
					    	Log.i("unity", "auto showBanner " + bannerType);
							// showBanner then runs on the Timer's thread, not the UI thread.
							showBanner(bannerSaveStr,bannerSaveInt);
					    }
					    else
					    {
					    	startTimer();
					    }
						
		            }
		        };
		    if(changeTimer != null)
		    {
		    	changeTimer.schedule(timerTask, 20000);  
		    } 
		
	}
	
	/**
	 * The flag is saved even when no banner exists, so a pending retry keeps waiting while hidden.
	 */
	public void hideBanner(boolean hide)
	{
		bannerSaveHide = hide;
		if(bannerState != ADSTATE.NONE)
		{
			if(currentBanner != null)
			{
				currentBanner.hide(hide);
			}
		}
	}

	/**
	 * bannerState goes back to NONE, so a later showBanner builds a new banner.
	 */
	public void destroyBanner()
	{
		if(bannerState != ADSTATE.NONE)
		{
			if(currentBanner != null)
			{
				currentBanner.destroy();
				currentBanner = null;
			}
			bannerState = ADSTATE.NONE;
		}
	}

	/**
	 * Reports FAIL when the splash is off or isPay is set. For type 4 it creates a new MBS each
	 * call, with the current IDs and the fallback IDs when present. The splash then loads into the
	 * overlay and reports its state through setSplashState.
	 */
	public void showSplash()
	{
		Log.i("unity", "showSplash " + splashType);
		if(splashType == 0 || isPay) 
		{
			setSplashState(ADSTATE.FAIL);
			return;
		}

		if(splashType == 4)
		{
		currentSplash = new MBS();

		currentSplash.SetID(myIDs.get("tt_splash_app_id"),myIDs.get("tt_splash_id"));

						// Both fallback IDs must exist. The key and type come from the same block
						// in putIDs and are null when that block stopped early.
						if(myIDs.containsKey("tt_splash_default_appid") && myIDs.containsKey("tt_splash_default_id"))
						{
							currentSplash.SetID_default(
                                       myIDs.get("tt_splash_default_appid"),
                                       myIDs.get("tt_splash_default_id"),
                                       myIDs.get("tt_splash_default_key"),
                                       myIDs.get("tt_splash_default_type"));
						}
		}

		
		
		// splashType is set to 0, so later calls fail at once until the config is rebuilt.
		if(currentSplash == null)
		{
			setSplashState(ADSTATE.FAIL);
			splashType = 0;
			return;
		}
		currentSplash.SetListener(new MSL(){

			public void OnShow(String name)
			{
				Log.i("unity",name);
				setSplashState(ADSTATE.SHOW);
			}
			
			public void OnClose(String name)
			{
				Log.i("unity",name);
				setSplashState(ADSTATE.NONE);
			}

			public void OnFailed(String name)
			{
				Log.i("unity",name);
				setSplashState(ADSTATE.FAIL);
			}
			
            public void OnRotation(String name)
            {
            	// A rotation event reaches Unity as the splash state "portrait".
            	Unity.getInstance().UnitySendMessage(unityADobject, "onChangeSplashState", "portrait");
            }
		});
		
		currentSplash.Load(layout);
	}

	public void initIconAD()
	{
	}

	public void showIconADReport()
	{
	}
	
	
	/**
	 * Needs nativeExitType 3 from the config. Each call destroys any previous native exit object,
	 * then creates and loads a new one with the current tt_native_exit_* IDs.
	 */
	public void initNative()
	{
		if(nativeExitType == 3)
		{
			String appId = myIDs.get("tt_native_exit_app_id");
			String codeId = myIDs.get("tt_native_exit_id");
			if(myNativeExit != null)
               {
               	myNativeExit.destroy();
                  myNativeExit = null;
               }
			   myNativeExit = new MBN();
			myNativeExit.SetID(appId,codeId,"exit");
           
               myNativeExit.Load();
		}
	}
	
	/**
	 * False while isPay is set or before initNative has created the object; otherwise the object's
	 * own readiness decides.
	 */
	public boolean isNativeReady(){
		if(isPay) return false;
		boolean isSuc = false;
		
		if(myNativeExit != null) isSuc = myNativeExit.isReady();
		
		return isSuc;
	}
	
	/**
	 * Shows the native exit ad in the given rectangle, or reports "fail" to Unity. The listener is
	 * attached only once per object, and OnReload reloads whatever object myNativeExit holds at
	 * that moment.
	 */
	public void showNative(int x,int y,int w,int h){

		if(isNativeReady() )
		{
			if(myNativeExit != null) 
			{
				if(myNativeExit.isSetListener() == false)
			    {
			    	myNativeExit.SetListener(new MNL(){
			
					public void OnShow(String name)
					{
						Unity.getInstance().UnitySendMessage(unityADobject, "onChangeNativeState", "show");	
								
					}

					public void OnFailed(String name)
					{
						Unity.getInstance().UnitySendMessage(unityADobject, "onChangeNativeState", "fail");	
					}
					
					
					public void OnClose(String name)
					{
						Unity.getInstance().UnitySendMessage(unityADobject, "onChangeNativeState", "close");	
					}

					public void OnReload(String name)
					{
						myNativeExit.reload();
					}
					
				});
			    }
				myNativeExit.show(x,y,w,h);
			}
			else Unity.getInstance().UnitySendMessage(unityADobject, "onChangeNativeState", "fail");
		}
		else
		{
			Unity.getInstance().UnitySendMessage(unityADobject, "onChangeNativeState", "fail");
		}

	}

	/**
	 * Does nothing unless the native exit type is 3 and the object exists.
	 */
	public void closeNative()
	{
		if(nativeExitType == 3)
		   {
			
			if(myNativeExit != null)
            {
									
				myNativeExit.close(); 
									
            }   
		   }
	}
	
	
	/**
	 * Stores the state. FAIL is turned at once into NONE, drops the banner reference and sends
	 * width w to Unity, which is -1 for load failures and 0 for a close. SHOW sends the shown
	 * width; READY and LOADING are only stored.
	 */
	public void setBannerState(ADSTATE state,int w)
	{
		bannerState = state;
		if(bannerState == ADSTATE.FAIL)
		{
			bannerState = ADSTATE.NONE;
			currentBanner = null;
		 Unity.getInstance().UnitySendMessage(unityADobject, "onChangeBannerState", "" + w);
		}
		else if(bannerState == ADSTATE.READY)
		{
		}
		else if(bannerState == ADSTATE.SHOW)
		{
			Unity.getInstance().UnitySendMessage(unityADobject, "onChangeBannerState", "" + w);
		}
		else if(bannerState == ADSTATE.LOADING)
		{
			
		}
	}
 
	/**
	 * Does not store the state; it only translates it into a Unity message. FAIL and NONE also
	 * drop currentSplash.
	 */
	public void setSplashState(ADSTATE state)
	{
		if(state == ADSTATE.SHOW)
		{
			Unity.getInstance().UnitySendMessage(unityADobject, "onChangeSplashState", "show");
		}
		else if(state == ADSTATE.FAIL)
		{
			 Unity.getInstance().UnitySendMessage(unityADobject, "onChangeSplashState", "fail");
			 currentSplash = null; 
		}
		else if(state == ADSTATE.NONE)
		{
			 Unity.getInstance().UnitySendMessage(unityADobject, "onChangeSplashState", "close");
			 currentSplash = null; 
		}
	}

public enum ADSTATE{NONE,LOADING,READY,SHOW,FAIL};

/**
 * The icon ad is served by the full-screen video slots.
 */
public boolean isReadyIconAD(){
	return isFullVideoReady();
}
public void clickIconAD(){
	showFullVideo();
}
	
	/**
	 * Checks only the configured weight, not whether an ad has loaded.
	 */
	private boolean isInterReady(){
		if(isPay) return false;
		
		return inter_tt > 0;
	}
	
	
	
	/**
	 * Replaces any earlier interstitial with a new MBI using the current IDs and loads it. No
	 * listener is attached here, so nothing is reported back to Unity.
	 */
	public void showInter()
	{
		if(!isInterReady()) return;
		
					if(myInter != null)
		            {
		               myInter = null;
		            }		
							
					myInter = new MBI();
						
					String appId = myIDs.get("tt_inter_app_id");
					String codeId = myIDs.get("tt_inter_id");
		            myInter.SetID(appId,codeId);
					
		
					    myInter.Load();
	}

/**
 * Stops the banner retry, destroys the banner and resets its state. Video, interstitial and native
 * objects are left as they are, and the isPay checks keep them from showing.
 */
public void clearADS()
{
	isPay = true;
	
	if(changeTimer != null)
	{
		changeTimer.cancel();
		changeTimer = null;
	}
	
	if(currentBanner != null)
	{
		currentBanner.destroy();
	}
	currentBanner = null;
	bannerState = ADSTATE.NONE; 
}
/**
 * Only clears the flag. clearADS cancelled the retry timer, so the banner returns only when
 * showBanner is called again.
 */
public void recoverADS()
{
	isPay = false;
}

public void destroyIconAD()
{
	
	
}

/**
 * Any nonzero weight maps to "tt", including a negative one: the on check only runs for positive
 * weights, so "tt":"-1" still enables the banner.
 */
private String setAdTypeBanner(int weight)
{
	if(weight == 0)
	{
		return "none";
	}
	return "tt";
}

private String setAdTypeNative(int weight)
{
	if(weight == 0)
	{
		return "none";
	}
	return "tt";
}

private String setAdTypeSplash(int weight)
{
	if(weight == 0)
	{
		return "none";
	}
	return "tt";
}


// video

public void initVideo()
{
	
	// Only slot 1 is created up front. Slot 2 is created by checkVideo once slot 1 has shown.
	loadVideo(1);
}

/**
 * Creates and loads the given slot only while the video weight is positive and the slot is still
 * null; an existing slot is kept. The IDs are read at creation time.
 */
private void loadVideo(int id)
{
	if(video_tt > 0)
	{
		if(id == 1)
		{
			if(video1 == null)
			{
				video1 = new MBV();
				String appId = myIDs.get("tt_video_app_id");
				String codeId = myIDs.get("tt_video_id");		
				video1.SetID(appId,codeId,"");
				video1.Load();
			}
		}
		else if(id == 2)
		{
			if(video2 == null)
			{
				video2 = new MBV();
				String appId = myIDs.get("tt_video_app_id");
				String codeId = myIDs.get("tt_video_id");		
				video2.SetID(appId,codeId,"");
				video2.Load();
			}
		}
	
	}
}


/**
 * True when either slot reports ready, unless isPay is set.
 */
public boolean isVideoReady()
{
	if(isPay) return false;
	
	boolean ret = false;

	if(video1 != null && video1.isReady()) ret = true;
	else if(video2 != null && video2.isReady()) ret = true;
	
	return ret;
}


/**
 * When both slots are ready they alternate, using the count before the increment: count 0 picks
 * slot 2, 1 picks slot 1, 2 picks slot 2 again. Otherwise the one ready slot is returned, or null.
 */
private MV pickVideo()
{

	if((video1 != null && video1.isReady()) && (video2 != null && video2.isReady()))
	{
		int useID = 2;
		if((videoPickCount++)%2 == 1)
		{
			useID = 1;
		}
		else
		{
			useID = 2;
		}
		
		if(useID == 2)
		{
			return video2;
		}
		else
		{
			return video1;
		}
	}
	else if(video1 != null && video1.isReady()) return video1;
	else if(video2 != null && video2.isReady()) return video2;

	return null;
}

/**
 * After one slot shows, this creates the other slot or asks it to check its load, so a backup is
 * ready for the next show.
 */
private void checkVideo(final MV video)
{
	if(video == video1)
	{
		if(video2 == null)
		{
			loadVideo(2);
		}
		else
		{
			video2.checkload();
		}
	}
	else if(video == video2)
	{
		if(video1 == null)
		{
			loadVideo(1);
		}
		else
		{
			video1.checkload();
		}
	}
}

/**
 * Detaches the listener from the slot not being shown, so only the slot that plays reports to
 * Unity. The shown slot gets a listener once, which sends show, fail, reward or close and reloads
 * on request. If nothing is ready, Unity gets "fail".
 */
public void showVideo()
{
	if(isVideoReady())
	{
		 final MV video = pickVideo();
	     if(video != null)
	        {
				if(video == video1)
				{
			          if(video2 != null)
					  {
						  video2.SetListener(null);
						  
					  }
				}
				else
				{
				    if(video1 != null)
					{
						video1.SetListener(null);
						
					}
				}
						
	        	if(video.isSetListener() == false)
	        	{
	        		video.SetListener(new MVL(){
	                public void OnShow(String name)
	                {
	                    Unity.getInstance().UnitySendMessage(unityADobject, "onChangeVideoState", "show");	
						checkVideo(video);
							
	                }

	                public void OnFailed(String name)
	                {
	                    Unity.getInstance().UnitySendMessage(unityADobject, "onChangeVideoState", "fail");	
	                }
					
					// The callback name "1" counts as a completed view and reports "reward"; any
					// other name reports "close".
					public void OnComplete(String name)
	                {
						if(name.equals("1"))
						{
	                    Unity.getInstance().UnitySendMessage(unityADobject, "onChangeVideoState", "reward");	
	               		}
						else
						{
						Unity.getInstance().UnitySendMessage(unityADobject, "onChangeVideoState", "close");	
						}
						
					}

	                public void OnClose(String name)
	                {
	                    Unity.getInstance().UnitySendMessage(unityADobject, "onChangeVideoState", "close");	
						
	                }

	                // Reloads the same slot the listener was attached to.
	                public void OnReload(String name)
	                {
	                    video.reload();
	                }
	                
	            });
	        	}
				
				video.show();
	        }
	        else
	        {
				
	             Unity.getInstance().UnitySendMessage(unityADobject, "onChangeVideoState", "fail");	
	        }
	}
	else
	{
		
		Unity.getInstance().UnitySendMessage(unityADobject, "onChangeVideoState", "fail");	
	}
}


// fullvideo

public void initFullVideo()
{
	
	// As with rewarded video, only slot 1 is created now, and slot 2 follows after slot 1 first
	// shows.
	loadFullVideo(1);
}

/**
 * Same gating and creation rules as loadVideo, using the full-screen IDs and MBFV.
 */
private void loadFullVideo(int id)
{
	if(fullvideo_tt > 0)
	{
		if(id == 1)
		{
			if(fullvideo1 == null)
			{
				fullvideo1 = new MBFV();
				String appId = myIDs.get("tt_fullvideo_app_id");
				String codeId = myIDs.get("tt_fullvideo_id");		
				fullvideo1.SetID(appId,codeId,"");
				fullvideo1.Load();
			}
		}
		else if(id == 2)
		{
			if(fullvideo2 == null)
			{
				fullvideo2 = new MBFV();
				String appId = myIDs.get("tt_fullvideo_app_id");
				String codeId = myIDs.get("tt_fullvideo_id");		
				fullvideo2.SetID(appId,codeId,"");
				fullvideo2.Load();
			}
		}
	
	}
}


/**
 * True when either full-screen slot is ready, unless isPay is set.
 */
public boolean isFullVideoReady()
{
	if(isPay) return false;
	
	boolean ret = false;

	if(fullvideo1 != null && fullvideo1.isReady()) ret = true;
	else if(fullvideo2 != null && fullvideo2.isReady()) ret = true;
	
	return ret;
}


/**
 * Same alternation as pickVideo, driven by fullvideoPickCount.
 */
private MV pickFullVideo()
{

	if((fullvideo1 != null && fullvideo1.isReady()) && (fullvideo2 != null && fullvideo2.isReady()))
	{
		int useID = 2;
		if((fullvideoPickCount++)%2 == 1)
		{
			useID = 1;
		}
		else
		{
			useID = 2;
		}
		
		if(useID == 2)
		{
			return fullvideo2;
		}
		else
		{
			return fullvideo1;
		}
	}
	else if(fullvideo1 != null && fullvideo1.isReady()) return fullvideo1;
	else if(fullvideo2 != null && fullvideo2.isReady()) return fullvideo2;

	return null;
}

/**
 * Prepares the other full-screen slot after one shows, in the same way as checkVideo.
 */
private void checkFullVideo(final MV video)
{
	if(video == fullvideo1)
	{
		if(fullvideo2 == null)
		{
			loadFullVideo(2);
		}
		else
		{
			fullvideo2.checkload();
		}
	}
	else if(video == fullvideo2)
	{
		if(fullvideo1 == null)
		{
			loadFullVideo(1);
		}
		else
		{
			fullvideo1.checkload();
		}
	}
}

/**
 * Same flow as showVideo, but with different messages: a failure reports "close" rather than
 * "fail", completion sends nothing, and closing reloads the slot that was shown.
 */
public void showFullVideo()
{
	if(isFullVideoReady())
	{
		 final MV video = pickFullVideo();
	     if(video != null)
	        {
				if(video == fullvideo1)
				{
			          if(fullvideo2 != null)
					  {
						  fullvideo2.SetListener(null);
						  
					  }
				}
				else
				{
				    if(fullvideo1 != null)
					{
						fullvideo1.SetListener(null);
						
					}
				}
						
	        	if(video.isSetListener() == false)
	        	{
	        		video.SetListener(new MVL(){
	                public void OnShow(String name)
	                {
	                    Unity.getInstance().UnitySendMessage(unityADobject, "onChangeFullVideoState", "show");	
						checkFullVideo(video);
							
	                }

	                public void OnFailed(String name)
	                {
	                    Unity.getInstance().UnitySendMessage(unityADobject, "onChangeFullVideoState", "close");	
	                }
					
					public void OnComplete(String name)
	                {
						
					}

	                public void OnClose(String name)
	                {
	                    Unity.getInstance().UnitySendMessage(unityADobject, "onChangeFullVideoState", "close");	
						// The reload starts as soon as the slot closes, so the slot can become
						// ready for a later show without another initFullVideo call.
						video.reload();
						
	                }

	                public void OnReload(String name)
	                {
	                    
	                }
	                
	            });
	        	}
				
				video.show();
	        }
	        else
	        {
				
	             Unity.getInstance().UnitySendMessage(unityADobject, "onChangeFullVideoState", "fail");	
	        }
	}
	else
	{
		
		Unity.getInstance().UnitySendMessage(unityADobject, "onChangeFullVideoState", "fail");	
	}
}


}
