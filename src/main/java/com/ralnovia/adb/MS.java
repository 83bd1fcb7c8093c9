/*
 * Declares an abstract loader that takes a splash ID plus an optional interstitial app and ad ID
 * pair, loads into a FrameLayout at a top offset, and reports to an MSL listener.
 */
package com.ralnovia.adb;

import android.widget.FrameLayout;

public abstract class MS
{
    protected String appID;
    protected String splashID;

    /**
     * Both interstitial IDs stay "0" until SetID_interstitial or SetID_default replaces them.
     */
    protected String appID_interstitial = "0";
    protected String interstitialID = "0";

    protected MSL listener;
    protected int top = 0;

    public abstract void SetID(String appID,String splashID);

    public abstract void SetID_interstitial(String appID_interstitial, String interstitialID);

    public abstract void SetID_default(String appID,String splashID,String appID_interstitial,String interstitialID);

    public abstract void Load(FrameLayout frameLayout);

    public void SetListener(MSL listener)
    {
        this.listener = listener;
    }

    public abstract void SetTop(int top);
}
