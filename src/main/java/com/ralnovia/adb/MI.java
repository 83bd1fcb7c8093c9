/*
 * Abstract contract: set app and interstitial IDs, load, then show.
 */
package com.ralnovia.adb;

public abstract class MI
{
    public abstract void SetID(String appID,String interstitialID);
    public abstract void Load();
    public abstract void show();
}
