/*
 * Checks the layout MBBTest builds in a given frame: a green view and two images, one of which has
 * a click listener and closes the banner. The first test runs the main looper to idle so that
 * Load's posted work finishes before the children are checked, and its listener's OnFailed fails
 * the test outright. The second test aligns the banner to the bottom and checks where the two
 * images sit over the green view.
 */
package com.ralnovia.mbad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnovia.PluginTest;
import com.ralnovia.adb.MBL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MBBTestTest extends PluginTest {

    @Test
    public void showsAGreenBannerWithCloseAndLogoAndClosesOnClick() {
        List<String> closed = new ArrayList<>();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        MBBTest banner = new MBBTest();
        banner.SetListener(new MBL() {
            public void OnReady(String adName) {}
            public void OnClick(String adName) {}
            public void OnShow(String adName, int height) {}
            public void OnClose(String adName) { closed.add(adName); }
            public void OnFailed(String adName) { fail(adName); }
        });
        banner.Load(frame);
        shadowOf(Looper.getMainLooper()).idle();

        // The green view comes first, then the two images in either order.
        assertEquals(3, frame.getChildCount());
        View green = frame.getChildAt(0);
        assertEquals(Color.GREEN, ((ColorDrawable) green.getBackground()).getColor());
        ImageView close = null;
        for (int i = 1; i < 3; i++) {
            ImageView image = (ImageView) frame.getChildAt(i);
            assertNotNull(image.getDrawable());
            assertEquals(View.VISIBLE, image.getVisibility());
            // The image with a click listener is the close button; the other one is the logo.
            if (image.hasOnClickListeners())
                close = image;
        }
        assertNotNull(close);

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing removes both images, leaves the green view in place and calls OnClose once.
        assertEquals(1, frame.getChildCount());
        assertSame(green, frame.getChildAt(0));
        assertEquals(1, closed.size());
    }

    @Test
    public void aBottomBannerKeepsCloseAndLogoOnIt() throws Exception {
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        MBBTest banner = new MBBTest();
        banner.SetAlign("BOTTOM", 0);
        banner.Load(frame);
        pass(200);

        View green = frame.getChildAt(0);
        // A positive top shows that the green view was pushed down from the frame's top.
        assertTrue(green.getTop() > 0);
        for (int i = 1; i < 3; i++) {
            View image = frame.getChildAt(i);
            // The close button sits 9 px below the green view's top and the logo at five sixths of
            // its height, so with a 120 px banner the logo's top is 100 px below.
            int top = image.hasOnClickListeners() ? 9 : (int) (green.getHeight() * 5f / 6f);
            assertEquals(green.getTop() + top, image.getTop());
        }
    }
}
