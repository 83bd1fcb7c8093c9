/*
 * Places a fixed-size banner view in a FrameLayout and overlays two half-transparent images on it:
 * a close button near its top-right corner and an ad badge in its bottom-right corner. Load builds
 * the views on the UI thread and calls SetMargins. SetMargins turns align and top into layout
 * params for the banner, applies them, then posts SetCloseView and SetLogoView so the overlays can
 * be placed from the banner's laid-out edges. The isHide flag is shared state: hide and SetAlign
 * set it, and every later layout pass re-applies it to the views. destroy removes the overlays and
 * clears their fields, so the next Load rebuilds them from the assets.
 */
package com.ralnovia.mbad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnovia.adb.MB;
import com.ralnovia.ctr.Unity;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class MBBTest extends MB {
    private View myView;
    /**
     * Activity captured in Load from Unity.getInstance().currentActivity(). Every UI-thread hop
     * and asset read in this class goes through it, so the methods that post work assume Load has
     * already run.
     */
    private Activity a;
    private ImageView closeView;
    private ImageView logoView;
    /**
     * Banner width in pixels, computed in Load from the screen density; it stays 0 until Load
     * runs.
     */
    private int bannerWidth = 0;
    private int state = 0;
    /**
     * Does all of its work on the UI thread: converts the 375x65 dp banner size to pixels, adds
     * the banner and both overlays, then lays them out. Any exception is reported through
     * listener.OnFailed.
     */
    public void Load(FrameLayout frameLayout) {
        this.layout = frameLayout;

        a = Unity.getInstance().currentActivity();
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DisplayMetrics display = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getRealMetrics(display);
                    DisplayMetrics metrics = a.getResources().getDisplayMetrics();
                    float density = metrics.density;
                    // Adding 0.5 before the int cast rounds dp to the nearest pixel. At density
                    // 2.75 the height is (int)(178.75 + 0.5) = 179 and the width is (int)(1031.25
                    // + 0.5) = 1031.
                    bannerHeight = (int) (65 * density + 0.5f);
                    bannerWidth = (int) (375 * density + 0.5f);

                    myView = new View(a);
                    myView.setBackgroundColor(Color.GREEN);
                    layout.addView(myView);
                    // The overlays are reused across Loads until destroy clears them. getClose and
                    // getAdlogo return null when their asset can't be opened or decoded.
                    if (closeView == null) {
                        closeView = getClose();
                    }
                    layout.addView(closeView);
                    if (logoView == null) {
                        logoView = getAdlogo();
                    }
                    layout.addView(logoView);
                    // Needs align to be non-null, because SetMargins calls align.equals once the
                    // banner view exists.
                    SetMargins();
                } catch (Exception e) {
                    listener.OnFailed("MBBanner2:OnFailed : dex failed");
                }
            }
        });
    }
    private Timer changeTimer;
    /**
     * Cancels any pending refresh timer and removes both overlays on the UI thread. The banner
     * view itself stays in the layout.
     */
    public void destroy() {
        if (changeTimer != null) {
            changeTimer.cancel();
            changeTimer = null;
        }
        if (closeView != null) {
            a.runOnUiThread(new Runnable() {
                public void run()
                {
                    try {
                        // Checked again on the UI thread because a removal queued earlier may
                        // already have taken the view out and cleared the field.
                        if (closeView != null) {
                            layout.removeView(closeView);
                        }
                        // Clearing the field makes the next Load rebuild the button from
                        // close.png.
                        closeView = null;
                    } catch (Exception e) {
                    }
                }
            });
        }


        if (logoView != null) {
            a.runOnUiThread(new Runnable() {
                public void run()
                {
                    try {
                        if (logoView != null) {
                            layout.removeView(logoView);
                        }
                        logoView = null;
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Decodes close.png from the app assets into a hidden ImageView at 50% opacity. Returns null
     * if the asset can't be opened or decoded.
     */
    private ImageView getClose() {
        ImageView imageView;
        Bitmap bmpClose = null;
        try{
            InputStream closeIs = a.getAssets().open("close.png");
            bmpClose = BitmapFactory.decodeStream(closeIs);
            closeIs.close();
            if(bmpClose == null)
                return null;
            imageView = new ImageView(a);
            imageView.setImageBitmap(bmpClose);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAlpha(0.5f);
            // Starts GONE; SetCloseView shows it once it has been positioned, unless isHide is
            // set.
            imageView.setVisibility(View.GONE);
            imageView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // destroy only queues the removals, so they run after this click handler
                    // returns and before anything the listener queues next.
                    destroy();
                    if(listener != null){
                        listener.OnClose("MBBanner2:OnClose");
                    }
                }
            });
            return imageView;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works like getClose but loads ad.png, uses FIT_CENTER scaling and has no click handler.
     */
    private ImageView getAdlogo() {
        ImageView imageView;
        Bitmap bmpLogo = null;
        try {
            InputStream logoIs = a.getAssets().open("ad.png");
            bmpLogo = BitmapFactory.decodeStream(logoIs);
            logoIs.close();
            if(bmpLogo == null)
                return null;
            imageView = new ImageView(a);
            imageView.setImageBitmap(bmpLogo);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAlpha(0.5f);
            imageView.setVisibility(View.GONE);
            return imageView;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Schedules a single refresh 20000 ms out. The task runs destroy and then Load on the timer
     * thread, and Load switches to the UI thread on its own.
     */
    private void startTimer() {
        if (changeTimer != null) {
            changeTimer.cancel();
            changeTimer = null;
        }
        changeTimer = new Timer();
        TimerTask changeTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Cleared before destroy runs, so destroy does not cancel the timer whose task is
                // currently running.
                changeTimer = null;
                destroy();
                Load(layout);
            }
        };
        changeTimer.schedule(changeTimerTask, 20000);
    }

    public void SetID(String appID, String bannerID) {
        this.appID = appID;
        this.bannerID = bannerID;
    }

    /**
     * Choosing an alignment also un-hides the banner, because isHide is reset before the layout
     * pass.
     */
    public void SetAlign(String align, int top) {
        this.isHide = false;
        this.align = align;
        this.top = top;
        SetMargins();
    }

    /**
     * The flag is stored even when there is no banner yet, so the next layout pass applies it.
     * Visibility changes are posted only when the banner view exists.
     */
    public void hide(boolean isHide) {
        this.isHide = isHide;
        if (myView != null) {
            a.runOnUiThread(new Runnable() {
                public void run()
                {
                    if(myView != null){
                        if(isHide){
                            myView.setVisibility(View.GONE);
                        }else{
                            myView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (closeView != null) {
                        if(isHide){
                            closeView.setVisibility(View.GONE);
                        }else{
                            closeView.setVisibility(View.VISIBLE);
                        }
                    }

                    if (logoView != null) {
                        if(isHide){
                            logoView.setVisibility(View.GONE);
                        }else{
                            logoView.setVisibility(View.VISIBLE);
                            // Brought to the front so the badge is drawn above the banner it
                            // overlaps.
                            logoView.bringToFront();
                        }
                    }
                }
            });
        }
    }

    public void SetMargins(int left, int top, int right, int bottom) {

    }
    /**
     * Builds the banner's layout params on the calling thread and applies them on the UI thread.
     * TOP and any unrecognised align both pin the banner to the top centre, because FrameLayout
     * places a child at the top when no vertical gravity is given.
     */
    public void SetMargins() {
        if (myView != null) {
            FrameLayout.LayoutParams ll;
            if(align.equals("TOP")){
                ll = new FrameLayout.LayoutParams(bannerWidth, bannerHeight,Gravity.CENTER_HORIZONTAL);
            }
            else if(align.equals("BOTTOM")){
                ll = new FrameLayout.LayoutParams(bannerWidth, bannerHeight,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            else if(align.equals("CUSTOM_TOP")){
                ll = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                ll.setMargins(0,top,0,0);
            }
            else if(align.equals("CUSTOM_BOTTOM")){
                ll = new FrameLayout.LayoutParams(bannerWidth, bannerHeight,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                // top is reused as the bottom offset here: SetAlign("CUSTOM_BOTTOM", 100) leaves a
                // 100-pixel gap below the banner.
                ll.setMargins(0,0,0,top);
            }
            else{
                ll = new FrameLayout.LayoutParams(bannerWidth, bannerHeight,Gravity.CENTER_HORIZONTAL);
            }
            a.runOnUiThread(new Runnable() {
                public void run()
                {
                    if (myView != null) {
                        myView.setLayoutParams(ll);
                        if (isHide == false)
                            myView.setVisibility(View.VISIBLE);
                        else
                            myView.setVisibility(View.GONE);
                        // Posting queues the overlay placement behind the current UI work, so the
                        // banner can be laid out with the new params first. Both setters fall back
                        // to screen-width arithmetic if getRight() is still 0.
                        myView.post(new Runnable() {
                            @Override
                            public void run() {
                                SetCloseView();
                                SetLogoView();
                            }
                        });
                    }
                }
            });
        }
    }

    public void SetCloseView() {
        if (closeView != null) {
            // The button is a square one third of the banner height; for a 179-pixel banner that
            // is 179 / 3 = 59 pixels.
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(bannerHeight / 3, bannerHeight / 3, Gravity.TOP | Gravity.RIGHT);
            if (myView != null && myView.getRight() != 0) {
                // The banner's left offset is used as the right margin. This matches the gap on
                // its right only because the banner is centred horizontally; the +16 pulls the
                // button inward. With a 1080-pixel parent and a 1031-pixel banner, left = 24 and
                // right = 1055, so the margin is 1055 + 16 - 1031 = 40.
                ll.rightMargin = myView.getRight() + 16 - bannerWidth;
            } else {
                DisplayMetrics display = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(display);
                // Fallback for an unlaid-out banner: the side gap of a centred banner is computed
                // from the real screen width. This gives the same 40 in the example above.
                ll.rightMargin = (display.widthPixels - bannerWidth) / 2 + 16;
            }
            // Nine pixels below the banner's top edge; getTop() returns 0 before layout.
            ll.topMargin = (myView != null ? myView.getTop() : 0) + 9;
            a.runOnUiThread(new Runnable() {
                public void run() {
                    if (closeView != null) {
                        closeView.setLayoutParams(ll);
                        if (!isHide) {
                            closeView.setVisibility(View.VISIBLE);
                        } else {
                            closeView.setVisibility(View.GONE);
                        }
                        closeView.bringToFront();
                    }
                }
            });
        }
    }

    public void SetLogoView() {
        if (logoView != null) {
            // The badge is one sixth of the banner height and keeps a 170:49 width ratio. For a
            // 179-pixel banner that is 29 high and 29 * 170 / 49 = 100 wide.
            int height = bannerHeight / 6;
            int width = height * 170 / 49;
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.RIGHT);
            if (myView != null && myView.getRight() != 0) {
                // No inset here, so the badge's right edge lines up with the banner's right edge.
                ll.rightMargin = myView.getRight() - bannerWidth;
            } else {
                DisplayMetrics display = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getRealMetrics(display);
                ll.rightMargin = (display.widthPixels - bannerWidth) / 2;
            }
            // Puts the badge in the banner's bottom sixth. With a height of 179 the offset is
            // (int) 149.17 = 149, and 149 + 29 = 178 ends at the banner's bottom edge.
            ll.topMargin = (myView != null ? myView.getTop() : 0) + (int) (bannerHeight * 5.0f / 6.0f);
            a.runOnUiThread(new Runnable() {
                public void run() {
                    if (logoView != null) {
                        logoView.setLayoutParams(ll);
                        if (!isHide) {
                            logoView.setVisibility(View.VISIBLE);
                        } else {
                            logoView.setVisibility(View.GONE);
                        }
                        logoView.bringToFront();
                    }
                }
            });

        }
    }

    /**
     * Toggles the banner and the close button directly without changing isHide, so the next layout
     * pass or hide call re-applies the stored flag.
     */
    public void SetVisible(boolean isShow) {
        a.runOnUiThread(new Runnable() {
            public void run()
            {
                if(myView != null){
                    if(isShow) {
                        myView.setVisibility(View.VISIBLE);
                        if (closeView != null) {
                            closeView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        myView.setVisibility(View.GONE);
                        if (closeView != null) {
                            closeView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the flag even when there is no mask view. When the mask exists, it gets a black
     * background at alpha 200 out of 255 when on, and alpha 0 (fully transparent) when off.
     */
    public void SetMask(boolean isMask) {
        this.isMask = isMask;
        if (layoutMask != null)
            a.runOnUiThread(new Runnable() {
                public void run() {
                    if (isMask) {
                        layoutMask.setBackgroundColor(Color.BLACK);
                        layoutMask.getBackground().setAlpha(200);
                    } else {
                        layoutMask.setBackgroundColor(Color.BLACK);
                        layoutMask.getBackground().setAlpha(0);
                    }
                }
            });
    }

    /**
     * Falls back to "app" when the package can't be found or its label is not a string resource.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return "app";
    }

    public void feedback()
    {

    }
}
