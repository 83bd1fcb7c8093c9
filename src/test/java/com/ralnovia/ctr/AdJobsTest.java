/*
 * Calls the ad jobs through GameController the way Unity does, against the local feedback server
 * on port 18080 and the shipped config defaults. Before each test the fixture starts UMeng and
 * GetAdData, then clears any banner and allows ads again, because the singletons keep state from
 * earlier tests. Each show is checked by the Unity messages it sends and by the feedback report
 * for its ad unit. Only reports that arrive after the fixture ran are counted.
 */
package com.ralnovia.ctr;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ralnovia.PluginTest;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Jobs 11, 12, 19-25 and 29, called the way Unity calls them, on the shipped config defaults. */
public class AdJobsTest extends PluginTest {
    /** The activity of the first GetAdData: AdController keeps its overlay there. */
    private static Activity host;
    /**
     * Size of the shared report list at the start of the test, so assertReport ignores reports
     * left by earlier tests.
     */
    private int reportsBefore;

    @Before
    public void startAds() throws Exception {
        LocalServer.start(18080);
        game.InitUmeng();
        game.GetAdData();
        if (host == null) host = activity;
        // the singletons outlive a test: start with no banner and ads allowed
        game.ClearADS();
        game.RecoverADS();
        reportsBefore = LocalServer.reports.size();
    }

    @Test
    public void getAdDataSendsWeightsAndReportsActivation() throws Exception {
        // onGetAdData carries one JSON object of eight keys. The expected values are those of the
        // config defaults, compared key by key with the key as the message.
        JSONObject data = new JSONObject(await("onGetAdData", 1, 2000).get(0));
        String[] expected = {"banner", "5", "splash", "4", "native", "3", "inter", "1|30",
                "video", "1|50|1|0|0|1|0", "fullvideo", "1|60", "pay", "1", "alert", "1"};
        assertEquals(8, data.length());
        for (int i = 0; i < expected.length; i += 2)
            assertEquals(expected[i], expected[i + 1], data.getString(expected[i]));
        // The activation report is recognized by the package name together with the absence of
        // ad_unit_id.
        assertTrue(within(() -> LocalServer.reports.stream().anyMatch(r ->
                r.contains("\"com.fmsd.ad.toutiao\"") && !r.contains("ad_unit_id")), 3000));
    }

    @Test
    public void retryAdDataReturnsTheSameJson() throws Exception {
        JSONObject sent = new JSONObject(await("onGetAdData", 1, 2000).get(0));
        // RetryAdData returns the JSON directly, and each key must hold the same value as in the
        // first message.
        JSONObject again = new JSONObject(game.RetryAdData());
        assertEquals(sent.length(), again.length());
        for (Iterator<String> k = sent.keys(); k.hasNext(); ) {
            String key = k.next();
            assertEquals(key, sent.getString(key), again.getString(key));
        }
    }

    @Test
    public void showSplashShowsThenClosesAfterThreeSeconds() throws Exception {
        game.ShowSplash();
        pass(1000);
        // After one second only portrait and show have come; close must follow within three more
        // seconds.
        assertEquals(Arrays.asList("portrait", "show"), messages("onChangeSplashState"));
        assertEquals(Arrays.asList("portrait", "show", "close"), await("onChangeSplashState", 3, 3000));
        assertReport("102000002");
    }

    @Test
    public void showBannerAnswersItsHeightAndHideBannerHidesIt() throws Exception {
        game.ShowBanner();
        assertTrue(Integer.parseInt(await("onChangeBannerState", 1, 2000).get(0)) > 0);
        assertReport("102000001");
        // The overlay is the first child of host's content view, and the banner is its last child.
        ViewGroup overlay = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        View banner = overlay.getChildAt(overlay.getChildCount() - 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        game.HideBanner(true);
        pass(100);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void showInterShowsTheInterstitial() throws Exception {
        game.ShowInter();
        assertReport("102000003");
    }

    @Test
    public void nativeShowsAndCloses() throws Exception {
        game.InitNative();
        assertTrue(within(game::IsNativeReady, 2000));
        game.ShowNative(50, 100, 300, 200);
        assertEquals(Arrays.asList("show"), await("onChangeNativeState", 1, 2000));
        assertReport("102000004");
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup box = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        pass(100);
        // Checked after pass(100) so that layout has run, placing the box at the startX of 50.
        assertEquals(50, box.getLeft()); // startX from the left
        View express = box.getChildAt(0);
        assertEquals(View.VISIBLE, express.getVisibility());
        game.CloseNative();
        pass(100);
        // CloseNative leaves the express view INVISIBLE, not GONE as HideBanner does.
        assertEquals(View.INVISIBLE, express.getVisibility());
    }

    @Test
    public void videoShowsAndRewards() throws Exception {
        game.InitVideo();
        assertTrue(within(game::IsVideoReady, 2000));
        game.ShowVideo();
        assertEquals(Arrays.asList("show", "reward"), await("onChangeVideoState", 2, 2000));
        assertReport("102000005");
    }

    @Test
    public void fullVideoAndIconAdShowAndClose() throws Exception {
        AdController ads = AdController.getInstance();
        game.InitFullVideo();
        assertTrue(within(game::IsFullVideoReady, 2000));
        ads.showFullVideo();
        assertEquals(Arrays.asList("show", "close"), await("onChangeFullVideoState", 2, 2000));
        assertReport("102000006");
        // The icon ad becomes ready only after the full video has closed. Clicking it plays
        // another full video, adding a second show and close.
        assertTrue(within(ads::isReadyIconAD, 2000));
        ads.clickIconAD();
        assertEquals(Arrays.asList("show", "close", "show", "close"), await("onChangeFullVideoState", 4, 2000));
    }

    @Test
    public void clearAdsBlocksAndRecoverAdsUnblocks() throws Exception {
        game.InitVideo();
        assertTrue(within(game::IsVideoReady, 2000));
        game.ClearADS();
        game.ShowBanner();
        // With ads cleared, ShowBanner answers -1 instead of a height, and a loaded video reports
        // not ready.
        assertEquals(Arrays.asList("-1"), await("onChangeBannerState", 1, 1000));
        assertFalse(game.IsVideoReady());
        game.RecoverADS();
        // RecoverADS makes the already loaded video ready again at once, with no new load.
        assertTrue(game.IsVideoReady());
        game.ShowBanner();
        assertTrue(Integer.parseInt(await("onChangeBannerState", 2, 2000).get(1)) > 0);
    }

    /** Job 29: the show's report reaches the feedback server with its ad unit and eCPM. */
    private void assertReport(String adUnitId) throws Exception {
        String unit = "\"ad_unit_id\":\"" + adUnitId + "\"";
        // List.copyOf takes a snapshot because the server may append while the stream runs. skip
        // drops the reports from before this test.
        assertTrue("report of " + adUnitId, within(() -> List.copyOf(LocalServer.reports).stream()
                .skip(reportsBefore).anyMatch(r -> r.contains(unit)), 3000));
        // When several reports match, the last one is parsed.
        JSONObject report = new JSONObject(LocalServer.reports.stream().filter(r -> r.contains(unit)).reduce((a, b) -> b).get());
        // A non-zero network id and non-empty rit and eCPM show that the fields come from the
        // served ad and not from FeedbackProperty's defaults of 0 and "".
        assertNotEquals(0, report.getInt("adn_platform_id"));
        assertFalse(report.getString("adn_rit_id").isEmpty());
        assertFalse(report.getString("pre_ecpm").isEmpty());
    }
}
