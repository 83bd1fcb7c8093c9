/*
 * Abstract callbacks keyed by splash ID for rotation, failure, close and show.
 */
package com.ralnovia.adb;

public abstract class MSL
{
    public abstract void OnRotation(String splashID);

    public abstract void OnFailed(String splashID);

    public abstract void OnClose(String splashID);

    public abstract void OnShow(String splashID);
}
