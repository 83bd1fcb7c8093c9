/*
 * Declares an abstract ad slot that subclasses configure with an app ID and banner ID, load into a
 * caller-supplied FrameLayout, then position, mask, show, hide and destroy, reporting events to an
 * MBL listener.
 */
package com.ralnovia.adb;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public abstract class MB
{
    protected String appID;
    protected String bannerID;
    protected FrameLayout layout = null;
    protected RelativeLayout layoutMask = null;
    protected MBL listener;
    protected int bannerHeight = 0;
    protected int top = 0;
    /**
     * Placement defaults to "TOP" with a zero offset until SetAlign supplies other values.
     */
    protected String align = "TOP";

    protected boolean isMask = false;

    protected boolean isHide = false;

    public abstract void SetID(String appid,String bannerid);

    public abstract void Load(FrameLayout relativeLayout);

    public void SetListener(MBL listener)
    {
        this.listener = listener;
    }

    public abstract void SetAlign(String align,int top);

    public abstract void SetMask(boolean isMask);

    public abstract void SetMargins();

    public abstract void SetMargins(int left,int top,int right,int bottom);

    public abstract void SetVisible(boolean visible);

    public abstract void hide(boolean hide);

    public abstract void destroy();
}
