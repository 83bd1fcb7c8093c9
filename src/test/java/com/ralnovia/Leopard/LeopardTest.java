/*
 * Tests the Leopard helpers through a game set up by PluginTest. The checks cover resident ID
 * validation, the identity form, QR code bitmaps, the HTTP helper, and feedback reports sent to
 * the local server on port 18080. They also cover the floating button with its share dialog, and
 * the alert dialog. Work that runs in the background is awaited through within and pass.
 */
package com.ralnovia.Leopard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fmsd.ad.toutiao.R;
import com.ralnovia.PluginTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class LeopardTest extends PluginTest {

    @Test
    public void isIDNumberChecksLengthDateAndCheckCharacter() {
        // Weighted sum of the first 17 digits is 196; 196 % 11 = 9, and index 9 of the check table
        // is 3, matching the last character.
        assertTrue(CommonUtil.isIDNumber("440304199001011233"));
        // Here the sum is 167; 167 % 11 = 2 selects X, so a digit in that place fails.
        assertTrue(CommonUtil.isIDNumber("11010519491231002X"));
        assertFalse(CommonUtil.isIDNumber("440304199001011234"));  // wrong check character
        assertFalse(CommonUtil.isIDNumber("110105194912310021"));  // digit where X is due
        // The non-lenient date format rejects 19900230, even though the other characters are well
        // formed.
        assertFalse(CommonUtil.isIDNumber("110101199002301236"));  // 30 February
        assertFalse(CommonUtil.isIDNumber("44030419900101123"));   // 17 characters
        assertFalse(CommonUtil.isIDNumber("4403041990010112333"));  // 19 characters
        // A letter other than a final X fails the pattern before any date or sum is checked.
        assertFalse(CommonUtil.isIDNumber("4403041990010112A3"));  // a letter
        assertFalse(CommonUtil.isIDNumber(""));
    }

    @Test
    public void identityDialogKeepsShowingOnEmptyNameOrBadNumber() {
        game.ShowAlert("");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.leopard_edit_name);
        EditText id = dialog.findViewById(R.id.leopard_edit_id);
        View ok = dialog.findViewById(R.id.leopard_identity_ok);

        // Only the number is filled in, so the empty name alone is what keeps the form open.
        id.setText("440304199001011233");
        ok.performClick();
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        name.setText("张三");
        // A valid name with the number whose check character is one off, so the number check alone
        // rejects it.
        id.setText("440304199001011234");
        ok.performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // No onShowAlert message has reached Game, so Unity hears nothing while the input is
        // rejected.
        assertTrue(messages("onShowAlert").isEmpty());
    }

    @Test
    public void qrCodeIsNullForNoContentAndSizedWithALogoInTheCentre() {
        // Empty content and a zero width both give null instead of a bitmap.
        assertNull(QRCodeUtil.createQRCodeBitmap("", 120, 120, null));
        assertNull(QRCodeUtil.createQRCodeBitmap("http://127.0.0.1/app", 0, 120, null)); // a view not laid out yet
        Bitmap plain = QRCodeUtil.createQRCodeBitmap("http://127.0.0.1/app", 120, 120, null);
        assertEquals(120, plain.getWidth());
        assertEquals(120, plain.getHeight());

        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        // A 40 by 40 red logo is drawn in the centre, so pixel 60,60 of the 120 by 120 code turns
        // red while the plain code's centre does not.
        Bitmap withLogo = QRCodeUtil.createQRCodeBitmap("http://127.0.0.1/app", 120, 120, logo);
        assertEquals(120, withLogo.getWidth());
        assertEquals(Color.RED, withLogo.getPixel(60, 60));
        assertNotEquals(Color.RED, plain.getPixel(60, 60));
    }

    @Test
    public void openHttpConnectionFillsTheResponseOnlyOn200() throws Exception {
        // Port 0 lets the system choose a free port. The handler echoes the request body, with 200
        // on /ok and 503 on any other path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int code = exchange.getRequestURI().getPath().equals("/ok") ? 200 : 503;
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Prefilled with old, to show that a non-200 answer leaves the builder as it was.
            StringBuilder response = new StringBuilder("old");
            assertEquals(503, HttpUtil.openHttpConnection(base + "/busy", "{\"a\":1}", response));
            assertEquals("old", response.toString());
            // The non-ASCII body comes back unchanged, and it replaces the old content.
            assertEquals(200, HttpUtil.openHttpConnection(base + "/ok", "{\"a\":\"测试\"}", response));
            assertEquals("{\"a\":\"测试\"}", response.toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void feedbackReportsEveryShowAndActivationOnce() throws Exception {
        LocalServer.start(18080); // the manifest's feedback address
        try {
            // The reports list is shared by all tests; clearing it makes report(1) the show's
            // report.
            LocalServer.reports.clear();
            FeedbackProperty property = new FeedbackProperty();
            property.setAdUnitId("unit7");
            property.setAdNetworkRitId("rit9");
            property.setPreEcpm("12.5");
            LeopardFeedback.feedback(activity, property);
            JSONObject report = new JSONObject(report(1));
            assertEquals(game.GetLeopardUID(), report.getString("uid"));
            assertEquals(activity.getPackageName(), report.getString("package"));
            assertEquals("unit7", report.getString("ad_unit_id"));
            assertEquals("rit9", report.getString("adn_rit_id"));
            assertEquals("12.5", report.getString("pre_ecpm"));

            // Activation is called twice, but only one activation is sent: after 300 ms more the
            // server holds two reports in all, the show's and a single activation.
            LeopardFeedback.active(activity);
            LeopardFeedback.active(activity);
            report = new JSONObject(report(2));
            assertEquals(game.GetLeopardUID(), report.getString("uid"));
            // The activation report carries the uid but none of the ad fields.
            assertFalse(report.has("ad_unit_id"));
            pass(300);
            assertEquals(2, LocalServer.reports.size());
        } finally {
            LocalServer.stop();
        }
    }

    @Test
    public void floatingButtonOpensTheShareDialog() throws Exception {
        JSONArray apps = new JSONArray().put(new JSONObject()
                .put("icon", "http://127.0.0.1:9/icon.png")
                .put("downloadurl", "http://127.0.0.1/download/app1"));
        ShadowSettings.setCanDrawOverlays(false); // not granted yet: the settings screen, no button
        LeopardFeedback.showFloatingButton(activity, "http://127.0.0.1/download", apps);
        // Without overlay permission the call opens the overlay settings screen and adds no
        // window.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(floatingButton());

        ShadowSettings.setCanDrawOverlays(true);
        LeopardFeedback.showFloatingButton(activity, "http://127.0.0.1/download", apps);
        Button button = floatingButton();
        assertNotNull(button);

        // Clicking the floating button opens the share dialog, whose QR code image is already set.
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.leopard_share_qrcode)).getDrawable());

        dialog.findViewById(R.id.leopard_share_app1).performClick();
        // The download intent is started through the application, so the application's shadow is
        // checked and not the activity's.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull("clicking app1 started nothing", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/download/app1"), intent.getData());
    }

    @Test
    public void alertDialogShowsTheTextAndCallsBackOnce() {
        List<Boolean> results = new ArrayList<>();
        LeopardFeedback.popAlertDialog(activity, "服务器维护中", results::add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("服务器维护中", ((TextView) dialog.findViewById(R.id.leopard_alert_text)).getText().toString());
        View ok = dialog.findViewById(R.id.leopard_alert_ok);
        // The second click finds the dialog already closed, so results holds one true.
        ok.performClick();
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(true), results);
    }

    /**
     * Returns the last Button among the views added straight to the window manager, where the
     * floating button lives; null when there is none.
     */
    private Button floatingButton() {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        Button button = null;
        for (View v : windows.getViews())
            if (v instanceof Button)
                button = (Button) v;
        return button;
    }

    /** The n-th report that reached the feedback server, waiting up to 5 s for it. */
    private static String report(int n) throws InterruptedException {
        // within checks every 50 ms while the main looper runs. Report n is then at index n - 1.
        assertTrue("report " + n + " not delivered", within(() -> LocalServer.reports.size() >= n, 5000));
        return LocalServer.reports.get(n - 1);
    }
}
