/*
 * Abstract callbacks keyed by video ID for completion, close, failure, reload and show.
 */
package com.ralnovia.adb;

public abstract class MVL
{
    public abstract void OnComplete(String videoID);

    public abstract void OnClose(String videoID);

    public abstract void OnFailed(String videoID);

    public abstract void OnReload(String videoID);

    public abstract void OnShow(String videoID);
}
