/*
 * Checks the game calls that are not about ads by what they leave behind: Robolectric shadows
 * record toasts, started intents, installed packages, dialogs and permission requests. Each test
 * asserts on those records and on the answers the game sends back. The privacy tests follow a
 * fixed order: ShowPrivacy starts PCMActivity through the application, privacyActivity builds that
 * activity from the recorded intent, and click presses one of its buttons. The identity tests open
 * the dialog with ShowAlert, fill its two fields with fill, then press its OK button.
 */
package com.ralnovia.ctr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fm.gq.permissioncheck.PCMActivity;
import com.fmsd.ad.toutiao.R;
import com.ralnovia.PluginTest;
import com.ralnovia.mbad.MBB;
import com.ralnovia.mbad.MBB2;
import com.ralnovia.mbad.MBBTest;
import com.ralnovia.mbad.MBI;
import com.ralnovia.mbad.MBN;
import com.ralnovia.mbad.MBS;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameControllerTest extends PluginTest {

    @Test
    public void openToastShowsTheText() {
        game.OpenToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openBrowserStartsAViewIntent() {
        game.OpenBrowser("http://127.0.0.1/page");
        // The started intent is read back from the activity's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/page"), intent.getData());
    }

    @Test
    public void getUmengChannelReadsTheManifest() {
        assertEquals("vivo", game.GetUmengChannel());
    }

    @Test
    public void getVersionIsTheVersionName() {
        assertEquals("1.3.0", game.GetVersion());
    }

    @Test
    public void getWXIDDropsTheIDPrefix() {
        // GetWXID answers the configured id with its leading ID prefix removed.
        assertEquals("wx0123456789abcdef", game.GetWXID());
    }

    @Test
    public void isInstallAppTellsInstalledFromMissing() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Registering a package with the shadow package manager makes it count as installed; the
        // second package is never registered, so it reads as missing.
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(game.IsInstallApp("com.tencent.mm"));
        assertFalse(game.IsInstallApp("com.eg.android.AlipayGphone"));
    }

    @Test
    public void initUmengStartsTheAdSdkForALiteralAppLabel() {
        // The label is given as literal text with no resource behind it.
        ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        app.labelRes = 0;
        app.nonLocalizedLabel = "Ralnovia";
        game.InitUmeng(); // the ad SDK's setup reads the app's name
        // Every ad unit's getAppName must answer "app", whatever label is set above.
        for (String name : new String[]{MBB.getAppName(activity), MBB2.getAppName(activity), MBBTest.getAppName(activity),
                MBI.getAppName(activity), MBN.getAppName(activity), MBS.getAppName(activity)})
            assertEquals("app", name);
    }

    @Test
    public void getOAIDAnswersTheSameIdEachTime() throws Exception {
        game.GetOAID();
        game.GetOAID();
        String first = await("onGetOAID", 2, 2000).get(0);
        // A real id came back, neither "none" nor empty text, and both calls give the same one.
        assertNotEquals("none", first);
        assertFalse(first.isEmpty());
        assertEquals(Arrays.asList(first, first), messages("onGetOAID"));
    }

    @Test
    public void showPrivacyAgreeAnswers1AndIsRemembered() {
        game.ShowPrivacy();
        // The agree button; its click is what produces the answer 1.
        click(privacyActivity(), "同意");
        assertEquals(Arrays.asList("1"), messages("onShowPrivacy"));
        game.ShowPrivacy();
        // The second ShowPrivacy starts no activity: the agreement is remembered and the answer 1
        // comes at once.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals(Arrays.asList("1", "1"), messages("onShowPrivacy"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showPrivacyRefuseAnswers0AndFinishes() {
        game.ShowPrivacy();
        click(privacyActivity(), "拒绝");
        assertEquals(Arrays.asList("0"), messages("onShowPrivacy"));
        // Refusing also finishes the host activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoffFinishesTheActivity() {
        game.Logoff();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showAlertPassesOnAValidIdentityOrTheTestName() {
        game.ShowAlert("");
        AlertDialog dialog = fill("张三", "440304199001011233");
        dialog.findViewById(R.id.leopard_identity_ok).performClick();
        // With a valid name and id, OK closes the dialog and the game answers 1.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("1"), messages("onShowAlert"));

        game.ShowAlert("");
        // The test name passes even with an empty id.
        dialog = fill("测试", "");
        dialog.findViewById(R.id.leopard_identity_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("1", "1"), messages("onShowAlert"));
    }

    @Test
    public void getLeopardUIDIsStable() {
        String uid = game.GetLeopardUID();
        assertFalse(uid.isEmpty());
        assertEquals(uid, game.GetLeopardUID());
    }

    @Test
    public void getPermissionAsksForStorage() {
        game.GetPermission();
        // Only write-external-storage is asked for, in a single request.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    private PCMActivity privacyActivity() {
        // Read from the application's shadow, the same place the remembered-agreement test checks
        // for no second start.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PCMActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through creation so its buttons exist before click looks for
        // them.
        return Robolectric.buildActivity(PCMActivity.class, intent).setup().get();
    }

    private static void click(PCMActivity pcm, String text) {
        // Only direct children of the content root are searched, and the test fails if no button
        // has the text.
        ViewGroup root = (ViewGroup) ((ViewGroup) pcm.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
                return;
            }
        }
        fail("no button " + text);
    }

    private static AlertDialog fill(String name, String id) {
        // The dialog ShowAlert opened is the latest one and must still be showing; the caller
        // presses OK after filling.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.leopard_edit_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.leopard_edit_id)).setText(id);
        return dialog;
    }
}
