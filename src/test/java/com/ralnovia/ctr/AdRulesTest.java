/*
 * Checks how remote config becomes the ad data string, and how the ad controller shows, retries,
 * blocks and reloads each ad type. Setup runs in a fixed order before each test: start the local
 * report server on port 18080, initialise config, fetch ad data, then clear and recover ads so the
 * shared controller starts with no banner and ads allowed. The config helper pushes new key/value
 * pairs and returns the parsed RetryAdData answer, so each test reads every per-type string from
 * one JSON object.
 */
package com.ralnovia.ctr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnovia.PluginTest;
import com.ralnovia.adb.MV;

import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The rules the ad jobs rest on. Config reaches UMRemoteConfig as UMeng's server answer; keys left out fall back to the shipped defaults. */
public class AdRulesTest extends PluginTest {
    private static Activity host; // holds AdController's overlay: the activity of the first GetAdData
    /**
     * The same singleton the game calls drive, so tests can read its video slots and call
     * destroyBanner, showFullVideo and isReadyIconAD on it directly.
     */
    private final AdController ads = AdController.getInstance();
    /**
     * Size of LocalServer.reports when setup ends; assertReport skips that many, so a report sent
     * during an earlier test can never satisfy a later one.
     */
    private int reportsBefore;

    @Before
    public void startAds() throws Exception {
        LocalServer.start(18080);
        game.InitUmeng();
        remoteConfig();
        game.GetAdData();
        // Only the first test's activity is kept, and overlay() looks in that one for every later
        // test.
        if (host == null) host = activity;
        game.ClearADS(); // singletons outlive a test: start with no banner and ads allowed
        game.RecoverADS();
        reportsBefore = LocalServer.reports.size();
    }

    @Test
    public void weightsComeFromTheChannelUnlessAVersionEntryMatches() throws Exception {
        JSONObject data = config(
                "banner_channel", "{\"oppo\":{\"tt\":\"1\"}}",
                "video_channel", "{\"vivo\":{\"tt\":\"3\"}}",
                "native_channel", "{\"vivo\":{\"exit\":{\"tt\":\"0\"}}}",
                "native_extra", "{\"vivo\":{\"exit\":[{\"version\":\"1.3.0\",\"tt\":\"2\"}]}}",
                "inter_extra", "{\"vivo\":[{\"version\":\"1.3.0\"}]}",
                "fullvideo_extra", "{\"vivo\":[{\"version\":\"1.1.0\",\"tt\":\"0\"},{\"version\":\"1.2.0,1.3.0\",\"tt\":\"2\"}]}");
        // The app reports channel vivo and version 1.3.0 (see GetUmengChannel and GetVersion).
        // banner_channel has only an oppo entry, so banner is 0, and video takes vivo's tt of 3
        // with every extra field 0.
        assertEquals("0", data.getString("banner"));
        assertEquals("3|0|0|0|0|0|0", data.getString("video"));
        assertEquals("3", data.getString("native"));
        // inter_extra's entry matches 1.3.0 but has no tt, which gives weight 0 alongside a time
        // of 30.
        assertEquals("0|30", data.getString("inter"));
        // fullvideo_extra skips the 1.1.0 entry and matches the second one, whose comma list holds
        // 1.3.0, so that entry's tt of 2 is used, with a time of 60.
        assertEquals("2|60", data.getString("fullvideo"));
    }

    @Test
    public void onZeroInAdOrCloseInExtraTurnsATypeOff() throws Exception {
        JSONObject data = config(
                "ad", "{\"tt_banner\":{\"app_id\":\"5123456\",\"gm\":\"102000001\",\"on\":\"0\"},"
                        + "\"tt_native\":{\"exit\":{\"app_id\":\"5123456\",\"gm\":\"102000004\",\"on\":\"0\"}}}",
                "splash_extra", "close",
                "inter_extra", "close");
        // An "on" of "0" inside the ad entries turns banner and native off; "close" as the whole
        // extra value turns splash and inter off.
        assertEquals("0", data.getString("banner"));
        assertEquals("0", data.getString("native"));
        assertEquals("0", data.getString("splash"));
        assertEquals("0|0", data.getString("inter"));
        game.ShowBanner();
        game.ShowSplash();
        // With the banner off, a show answers -1, the same answer as a load failure, and the
        // switched-off splash answers fail.
        assertEquals(Arrays.asList("-1"), await("onChangeBannerState", 1, 1000));
        assertEquals(Arrays.asList("fail"), messages("onChangeSplashState"));
    }

    @Test
    public void gm2InAdMakesTheBannerNativeExpress() throws Exception {
        config("ad", "{\"tt_banner\":{\"app_id\":\"5123456\",\"gm\":\"102000001\",\"gm2\":\"102000011\",\"on\":\"1\"}}",
                "banner_channel", "{\"vivo\":{\"tt\":\"1\"}}");
        game.ShowBanner();
        float density = activity.getResources().getDisplayMetrics().density;
        // The answer is the banner height in pixels: 65 dp scaled by density and rounded, so
        // density 2.5 gives (int)(162.5 + 0.5) = 163.
        assertEquals((int) (65 * density + 0.5f), Integer.parseInt(await("onChangeBannerState", 1, 2000).get(0)));
        // The report carries gm2's unit id rather than gm's, so gm2 decides which unit is loaded.
        assertReport("102000011");
        int images = 0;
        for (int i = 0; i < overlay().getChildCount(); i++)
            if (overlay().getChildAt(i) instanceof ImageView) images++;
        assertEquals(2, images); // close and logo
    }

    @Test
    public void interVideoAndFullVideoStrings() throws Exception {
        JSONObject data = config(
                "inter_channel", "{\"time\":\"15\",\"vivo\":{\"tt\":\"2\"}}",
                "video_channel", "{\"percent\":\"30\",\"hint\":\"1\",\"pen\":\"2\",\"canvas\":\"3\",\"normal\":\"4\",\"seq\":\"9\",\"menu\":\"5\",\"vivo\":{\"tt\":\"1\"}}",
                "fullvideo_channel", "{\"time\":\"45\",\"vivo\":{\"tt\":\"1\"}}");
        assertEquals("2|15", data.getString("inter"));
        // video reads weight|percent|hint|pen|canvas|normal|menu, here 1|30|1|2|3|4|5; seq is not
        // part of the string, so its 9 never appears.
        assertEquals("1|30|1|2|3|4|5", data.getString("video"));
        assertEquals("1|45", data.getString("fullvideo"));
        // the extra fields count only with an entry for the channel
        data = config("inter_channel", "{\"time\":\"15\",\"oppo\":{\"tt\":\"2\"}}",
                "video_channel", "{\"percent\":\"30\"}", "fullvideo_channel", "{\"time\":\"45\"}");
        // inter has only an oppo entry, and video and fullvideo have no channel entry at all, so
        // even time and percent come out 0 although they are set.
        assertEquals("0|0", data.getString("inter"));
        assertEquals("0|0|0|0|0|0|0", data.getString("video"));
        assertEquals("0|0", data.getString("fullvideo"));
    }

    @Test
    public void payAndAlertAreOnOnlyWithOnOne() throws Exception {
        // Each row is one value given to both pay and alert, paired with the flag expected: an
        // "on" of "0", the word close, unparseable JSON and an object without "on" all give 0.
        String[][] rows = {{"{\"on\":\"0\"}", "0"}, {"close", "0"}, {"{bad", "0"}, {"{}", "0"}, {"{\"on\":\"1\"}", "1"}};
        for (String[] row : rows) {
            JSONObject data = config("pay", row[0], "alert", row[0]);
            // The input value is the assertion message, so a failure names its row.
            assertEquals(row[0], row[1], data.getString("pay"));
            assertEquals(row[0], row[1], data.getString("alert"));
        }
    }

    @Test
    public void aBannerFailureAnswersMinusOneAndRetriesAfter20s() throws Exception {
        // An empty tt_gm leaves the banner without a usable ad unit id, so the first show fails.
        config("banner_channel", "{\"vivo\":{\"tt\":\"1\",\"tt_app_id\":\"5123456\",\"tt_gm\":\"\"}}");
        game.ShowBanner();
        assertEquals(Arrays.asList("-1"), await("onChangeBannerState", 1, 1000));
        // Timed from the failure: 18 s must pass with still only one answer, and the second answer
        // must come within the 5 s after that, which brackets the retry near 20 s.
        long failedAt = System.currentTimeMillis();
        config(); // the defaults again: a good ad unit id
        while (System.currentTimeMillis() - failedAt < 18000) pass(50);
        assertEquals(1, messages("onChangeBannerState").size()); // no retry before 20 s
        List<String> answers = await("onChangeBannerState", 2, 5000);
        assertEquals(2, answers.size());
        // The retry reads the defaults restored above and succeeds, so it answers a positive
        // height.
        assertTrue(Integer.parseInt(answers.get(1)) > 0);
    }

    @Test
    public void destroyBannerLetsTheNextShowBuildANewOne() throws Exception {
        game.ShowBanner();
        await("onChangeBannerState", 1, 2000);
        // This is called on the controller, not through the game, and the next show must still
        // build a working banner.
        ads.destroyBanner();
        pass(100);
        game.ShowBanner();
        // Index 1 is the answer to the second show.
        assertTrue(Integer.parseInt(await("onChangeBannerState", 2, 2000).get(1)) > 0);
    }

    @Test
    public void clearAdsBlocksEveryShowAndReadyCheck() throws Exception {
        game.InitVideo();
        game.InitFullVideo();
        game.InitNative();
        // All three must be ready first, so the false readings after ClearADS come from the clear
        // and not from loads that never finished.
        assertTrue(within(() -> game.IsVideoReady() && game.IsFullVideoReady() && game.IsNativeReady(), 3000));
        game.ShowBanner();
        await("onChangeBannerState", 1, 2000);
        assertTrue(overlay().getChildCount() > 0);
        game.ClearADS();
        pass(100);
        assertEquals(0, overlay().getChildCount()); // the banner is torn down
        assertFalse(game.IsFullVideoReady());
        assertFalse(ads.isReadyIconAD());
        assertFalse(game.IsNativeReady());
        // ShowInter sends no state message, so an unchanged report count is the only sign that no
        // interstitial was shown.
        int before = LocalServer.reports.size();
        game.ShowSplash();
        game.ShowVideo();
        ads.showFullVideo();
        game.ShowNative(0, 100, 300, 200);
        game.ShowInter();
        // Gives one second for any late answer before the single-entry lists are checked.
        pass(1000);
        assertEquals(Arrays.asList("fail"), messages("onChangeSplashState"));
        assertEquals(Arrays.asList("fail"), messages("onChangeVideoState"));
        assertEquals(Arrays.asList("fail"), messages("onChangeFullVideoState"));
        assertEquals(Arrays.asList("fail"), messages("onChangeNativeState"));
        assertEquals(before, LocalServer.reports.size()); // no interstitial shown
    }

    @Test
    public void videoSlotsAlternateOnceBothAreReady() throws Exception {
        game.InitVideo();
        assertTrue(within(game::IsVideoReady, 2000));
        game.ShowVideo();
        // The first show answers twice, show and then reward, as the final list confirms.
        await("onChangeVideoState", 2, 2000);
        // the other slot loads after the first show
        assertTrue(within(() -> ads.video2 != null && ads.video1.isReady() && ads.video2.isReady(), 2000));
        MV[] shown = new MV[2];
        for (int i = 0; i < 2; i++) {
            assertTrue(within(() -> ads.video1.isReady() && ads.video2.isReady(), 2000));
            game.ShowVideo();
            // only the slot being shown keeps a listener
            assertTrue(ads.video1.isSetListener() != ads.video2.isSetListener());
            shown[i] = ads.video1.isSetListener() ? ads.video1 : ads.video2;
            // Counts are cumulative: the first show gave two answers, so the loop waits for 4 and
            // then 6.
            await("onChangeVideoState", 4 + 2 * i, 2000);
        }
        // Shows that the two loop shows used different slots.
        assertNotSame(shown[0], shown[1]);
        assertEquals(Arrays.asList("show", "reward", "show", "reward", "show", "reward"), messages("onChangeVideoState"));
    }

    @Test
    public void aVideoClosedUnrewardedAnswersClose() throws Exception {
        game.InitVideo();
        assertTrue(within(game::IsVideoReady, 2000));
        pass(100);
        game.ShowVideo();
        // Read right after ShowVideo, while only the slot being shown has a listener.
        MV shown = ads.video1.isSetListener() ? ads.video1 : ads.video2;
        shadowOf(Looper.getMainLooper()).runOneTask(); // the show, with the stand-in's reward verify
        shown.Load(); // a load clears the reward flag before the stand-in's close arrives
        // With the reward flag cleared, the close answers close instead of reward.
        assertEquals(Arrays.asList("show", "close"), await("onChangeVideoState", 2, 2000));
    }

    @Test
    public void everyThirdNativeCloseReloads() throws Exception {
        game.InitNative();
        assertTrue(within(game::IsNativeReady, 2000));
        game.ShowNative(0, 100, 300, 200);
        await("onChangeNativeState", 1, 2000);
        // The first two closes leave the ad ready.
        for (int i = 1; i <= 2; i++) {
            game.CloseNative();
            pass(100);
            assertTrue(game.IsNativeReady());
        }
        // On the third close the ad is dropped and a load starts, so the ready check reads false
        // until that load ends.
        game.CloseNative();
        assertFalse(game.IsNativeReady()); // reloading
        assertTrue(within(game::IsNativeReady, 2000));
    }

    /**
     * Pushes the pairs as fresh config, with left-out keys taking the defaults, and parses the ad
     * data string that RetryAdData builds from it; with no pairs it restores the defaults.
     */
    private JSONObject config(String... keysAndValues) throws Exception {
        remoteConfig(keysAndValues);
        return new JSONObject(game.RetryAdData());
    }

    /**
     * The controller's overlay is the first child of host's content view, not of the current
     * test's activity.
     */
    private static ViewGroup overlay() {
        return (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void assertReport(String adUnitId) throws Exception {
        // Polls for up to 3 s; each poll copies the report list, skips the reports from before
        // this test and looks for the unit id in the JSON text.
        assertTrue("report of " + adUnitId, within(() -> List.copyOf(LocalServer.reports).stream()
                .skip(reportsBefore).anyMatch(r -> r.contains("\"ad_unit_id\":\"" + adUnitId + "\"")), 3000));
    }
}
