/*
 * Abstract callbacks keyed by native ID for show, close, failure and reload.
 */
package com.ralnovia.adb;

public abstract class MNL
{
    public abstract void OnShow(String nativeID);

    public abstract void OnClose(String nativeID);

    public abstract void OnFailed(String nativeID);

    public abstract void OnReload(String nativeID);
}
