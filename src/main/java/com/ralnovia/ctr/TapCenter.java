package com.ralnovia.ctr;

import android.app.Activity;

public class TapCenter
{
    // The TapTap part has no SDK, setting or other call in this project, so there is nothing to
    // start here yet.
    public static void init(Activity activity)
    {

    }
}
