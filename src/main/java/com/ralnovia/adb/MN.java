/*
 * Declares an abstract ad holder set up with app ID, native ID and ad type, which subclasses show
 * inside given margins, close, reload and report through an MNL listener.
 */
package com.ralnovia.adb;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public abstract class MN
{
    protected String appID;
    protected String nativeID;
    protected String adtype;

    protected MNL listener;
    protected FrameLayout layout = null;
    protected RelativeLayout layoutMask = null;
    protected int state = 0;

    public abstract void SetID(String appID,String nativeID,String adtype);
    /**
     * Load and destroy default to no-ops, so subclasses override them only when needed.
     */
    public void Load(){}
    public abstract boolean isReady();
    public abstract void show(int left,int top,int right,int bottom);
    public abstract void close();
    public abstract void reload();
    public void destroy(){}

    public void SetListener(MNL listener)
    {
        this.listener = listener;
    }

    public abstract boolean isSetListener();
}
