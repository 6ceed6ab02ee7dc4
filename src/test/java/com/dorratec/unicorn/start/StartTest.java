/*
 * Covers what MainActivity does when it starts: restoring the log-in from a stored token, offering
 * a newer version and downloading it, and offering a search for copied text. Each test arranges
 * state first, such as the user fields, the backend's version reply, or the installed version name
 * and the clipboard, then builds a fresh MainActivity. The download helper scripts the version
 * reply, starts the activity and taps upgrade. It returns the dialog shown before the tap, so
 * callers can wait for a newer one. A download's outcome is judged by its progress dialog closing
 * and the APK file under external storage being gone.
 */
package com.dorratec.unicorn.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.SearchGoodsActivity;
import com.dorratec.unicorn.global.Constants;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.server.Reply;
import com.dorratec.unicorn.tool.SharedPref;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J02 log-in restored from the stored token, J03 update check and download, J04 clipboard search. */
public class StartTest extends JobTest {

    @Test
    public void storedTokenRestoresTheLogInAndSetsThePushAlias() throws Exception {
        // Signing in leaves the token stored; the fields below are then cleared to look like a
        // fresh start.
        signIn("13800000001", "123456");
        // the app is started afresh: only the stored token is left
        User.isLogin = false;
        User.nickName = null;
        // Nickname and session are blanked, so the values asserted later can come only from the
        // restore.
        User.session = "";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked straight after setup with no wait, so the flag must be restored while the
        // activity is created.
        assertTrue(User.isLogin);
        waitUntil("the push alias", () -> "13800000001".equals(SharedPref.get("jpush_alia", "")));
        assertEquals("张三", User.nickName);
        assertEquals("100001", User.uid);
        assertEquals(356.8, User.amount, 0.001);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndRefusedForAnotherSignature() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the update popup", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        TextView title = popup.getContentView().findViewById(R.id.tv_title);
        assertEquals("发现新版本 1.1.0", title.getText().toString());
        assertTrue(popup.getContentView().findViewById(R.id.btn_cancel).isShown());

        // The path the download writes to; the file being gone later is the evidence that the APK
        // was refused.
        File apk = new File(Environment.getExternalStorageDirectory(), "downloads/unicorn-1.1.0.apk");
        popup.getContentView().findViewById(R.id.btn_upgrade).performClick();
        assertFalse(popup.isShowing());
        // the progress dialog cannot be cancelled: it closes only when the download reaches 100%
        waitUntil("the download to finish", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // the server's APK is signed with another key: it is deleted, never installed
        waitUntil("the refused APK to be deleted", () -> !apk.exists());
        // An install launch would carry the APK's MIME type on its intent, so a null type on every
        // started intent shows nothing was handed over to install; the loop drains the queue until
        // it is empty.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getType());
        }
    }

    @Test
    public void aDownloadWithoutLengthIsCheckedAndAFailedOneEndsItsDialog() throws Exception {
        // The APK bytes that the host below serves whole or in half.
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/files/unicorn-1.1.0.apk"));
        File file = new File(Environment.getExternalStorageDirectory(), "downloads/unicorn-1.1.0.apk");
        // the server has no such file: the user is told, and no download starts
        Dialog none = download(backend.url("download/unicorn-9.apk"));
        waitUntil("the error", () -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == none);

        // a download host that sends the APK without its length, or breaks off halfway
        backend.host("apk.example", ex -> {
            // The path picks the case: /whole/ sends the full body with no length, and any other
            // path declares the full length but sends half and then fails.
            boolean whole = ex.getRequestURI().getPath().endsWith("/whole/unicorn-1.1.0.apk");
            // Connection: close keeps the client from reusing a connection that the cut case
            // leaves broken.
            ex.getResponseHeaders().set("Connection", "close");
            // With this exchange API a response length of 0 means a chunked body with no
            // Content-Length, so the client cannot learn the size up front.
            ex.sendResponseHeaders(200, whole ? 0 : apk.length);
            OutputStream os = ex.getResponseBody();
            // In the cut case apk.length / 2 bytes are sent, for example 1000 of a declared 2000.
            os.write(apk, 0, whole ? apk.length : apk.length / 2);
            os.flush();
            if (!whole) {
                // Throwing from the handler ends the exchange with the body short of its declared
                // length.
                throw new IOException("the connection breaks off");
            }
            os.close();
        });
        for (String url : new String[] {"http://apk.example/whole/unicorn-1.1.0.apk", "http://apk.example/cut/unicorn-1.1.0.apk"}) {
            // Each URL gets a fresh start, and the wait below needs a progress dialog newer than
            // the one before it that has closed again.
            Dialog before = download(url);
            waitUntil("the dialog of " + url + " closed", () -> ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
            // the whole one is refused for its signature, the broken one dropped
            waitUntil("no APK left", () -> !file.exists());
        }
    }

    /** Starts the app with this APK offered as the newer version and taps the upgrade; the dialog shown before. */
    private Dialog download(String url) {
        // The version reply built from these entries points the upgrade at url and offers version
        // 1.1.0.
        Map<String, Object> offer = new HashMap<>();
        offer.put("url", url);
        offer.put("describe", "修复已知问题");
        offer.put("isupdate", 0);
        offer.put("version", "1.1.0");
        offer.put("isNewest", true);
        backend.command("GetVersionUrl", false, r -> Reply.ok(offer));
        // The popup from an earlier start is kept so the wait below ignores it and holds for this
        // start's popup.
        PopupWindow old = latestPopup();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("the update popup", () -> latestPopup() != old && latestPopup() != null && latestPopup().isShowing());
        // Taken before the tap so the caller can tell this download's progress dialog apart from
        // any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        latestPopup().getContentView().findViewById(R.id.btn_upgrade).performClick();
        return before;
    }

    @Test
    public void copiedTextOffersASearch() {
        // the newest version is installed, so the start checks the clipboard
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed versionName to the offered 1.1.0 means no update is offered, and
        // the start goes on to the clipboard.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text has a space on each side, while the search key asserted below has none.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", " 夏季连衣裙 "));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the clipboard dialog", () -> activity.getFragmentManager().findFragmentByTag("MainActivity") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MainActivity");
        assertTrue(shows(dialog.getDialog().getWindow().getDecorView(), "夏季连衣裙"));
        // This button's search is expected to carry search_type 2.
        dialog.getDialog().findViewById(R.id.action_search_pdd).performClick();

        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("夏季连衣裙", search.getStringExtra("search_key"));
        assertEquals(2, search.getIntExtra("search_type", 0));
        // the same text is not offered again at the next start
        Constants.isHideDialog = true;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the version answer", () -> !Constants.isHideDialog);
        assertNull(again.getFragmentManager().findFragmentByTag("MainActivity"));
    }

    private static PopupWindow latestPopup() {
        // The latest popup window recorded by the application's shadow, or null if none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
