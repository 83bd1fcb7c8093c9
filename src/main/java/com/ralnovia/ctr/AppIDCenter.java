/*
 * Reads the GomoreAppID value from the app's manifest meta-data, initializes MBCenter and
 * TapCenter with it, then reports to the stored ADInitResult. The success path and each caught
 * exception all report true, and the callback runs before init returns.
 */
package com.ralnovia.ctr;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralnovia.mbad.MBCenter;
import com.unity3d.player.UnityPlayer;

public class AppIDCenter
{
    public static String SplashRegion = "0";

    private static ADInitResult adr;
    /**
     * adr is static and replaced on each call; a null result skips reporting.
     */
    public static void init(Context context, ADInitResult result)
    {
        adr = result;
        String gomoreAppID = "";

        try
        {

            gomoreAppID = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("GomoreAppID");
            // Removes every "ID" substring, so a meta-data value "ID5001" becomes "5001".
            gomoreAppID = gomoreAppID.replace("ID","");
            try
            {
                context.getPackageManager().getPackageInfo(context.getPackageName(),0);
                try
                {
                    MBCenter.init(context,gomoreAppID);
                    TapCenter.init(UnityPlayer.currentActivity);

                    if(adr != null)
                        adr.result(true);
                }
                catch (Exception e)
                {
                    if(adr != null)
                        adr.result(true);
                }
            }
            catch (Exception e)
            {
                if(adr != null)
                    adr.result(true);
            }
        }
        catch (Exception e)
        {
            if(adr != null)
                adr.result(true);
        }
    }

    /**
     * Returns the constant 0 without reading SplashRegion.
     */
    public static int GetSplashRegion()
    {
        return 0;
    }
    public interface ADInitResult
    {
        void result(boolean b);
    }
}
