package com.ralnovia.ctr;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The host as the plug-in sees it: the game's current activity and the message channel back to
 * Unity.
 */
public class Unity
{
    private static Unity single = new Unity();
    public static Unity getInstance()
    {
        return single;
    }

    private Unity()
    {

    }

    public Activity currentActivity()
    {
        return UnityPlayer.currentActivity;
    }

    public void UnitySendMessage(String obj, String method, String msg)
    {
        UnityPlayer.UnitySendMessage(obj, method, msg);
    }
}
