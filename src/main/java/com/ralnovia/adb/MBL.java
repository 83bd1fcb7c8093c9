/*
 * Abstract event callbacks keyed by ad name; OnShow also reports a height.
 */
package com.ralnovia.adb;

public abstract class MBL
{
    public abstract void OnReady(String adName);

    public abstract void OnClick(String adName);

    public abstract void OnShow(String adName,int height);

    public abstract void OnClose(String adName);

    public abstract void OnFailed(String adName);
}
