/*
 * Declares an abstract video ad holder with a primary and a secondary video ID, readiness checks,
 * load, reload, show and destroy, reporting to an MVL listener; state starts at 0.
 */
package com.ralnovia.adb;

public abstract class MV
{
    protected String appID;
    protected String videoID;

    protected String videoID2;

    protected MVL listener;
    protected int state = 0;

    public abstract boolean isReady();

    public abstract void SetID(String appID,String videoID,String videoID2);

    public abstract void Load();

    public abstract void reload();

    public abstract void show();

    public abstract void destroy();

    public void SetListener(MVL listener)
    {
        this.listener = listener;
    }

    public abstract boolean isSetListener();

    public abstract void checkload();
}
