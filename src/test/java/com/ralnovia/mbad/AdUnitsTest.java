/*
 * Drives a banner unit and a full-screen video unit directly, keeping one instance of each. The
 * banner test counts the frame's children across a load, a destroy and a second load on the same
 * object. The video test loads, shows and records the listener's events, then checks that the unit
 * drops the shown ad and loads a new one by itself.
 */
package com.ralnovia.mbad;

import static org.junit.Assert.*;

import android.widget.FrameLayout;

import com.ralnovia.PluginTest;
import com.ralnovia.adb.MVL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The ad units used on their own, as a caller that keeps one instance does. */
public class AdUnitsTest extends PluginTest {

    @Test
    public void aDestroyedBannerLoadsAgainOnTheSameInstance() throws Exception {
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        MBB banner = new MBB();
        banner.SetID("5123456", "102000001");
        // Load puts one view in the frame; after destroy removes it, a second Load on the same
        // object must add one again.
        banner.Load(frame);
        pass(100);
        assertEquals(1, frame.getChildCount());
        banner.destroy();
        pass(100);
        assertEquals(0, frame.getChildCount());
        banner.Load(frame);
        pass(100);
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void aShownFullVideoIsUsedUp() throws Exception {
        MBFV video = new MBFV();
        video.SetID("5123456", "102000006", "");
        video.Load();
        assertTrue(within(video::isReady, 2000));
        List<String> events = new ArrayList<>();
        video.SetListener(new MVL() {
            public void OnComplete(String name) {}
            public void OnClose(String name) { events.add("close"); }
            public void OnFailed(String name) { events.add("fail"); }
            public void OnReload(String name) {}
            public void OnShow(String name) { events.add("show"); }
        });
        video.show();
        assertTrue(within(() -> events.contains("close"), 2000));
        // Right after the close the unit is no longer ready.
        assertFalse(video.isReady()); // not the ad just shown: a new one loads
        assertTrue(within(video::isReady, 2000));
        // OnFailed would add fail, so this exact list proves one show, one close and no failure.
        assertEquals(List.of("show", "close"), events);
    }
}
