/*
 * Covers what MainActivity does as it starts: it restores the session from the stored token,
 * checks the version and offers an update with a download, and offers to search text found on the
 * clipboard. The tests steer the start through shared static fields in User and Constants and
 * through the package manager's version name. What each test sets before building the activity
 * therefore decides which path runs. Asynchronous results are awaited through preference values,
 * popup and dialog visibility, and whether a file exists.
 */
package com.dorratec.unicorn.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.dorratec.unicorn.tool.SharedPref;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J02 log-in restored from the stored token, J03 update check and download, J04 clipboard search. */
public class StartTest extends JobTest {

    @Test
    public void storedTokenRestoresTheLogInAndSetsThePushAlias() throws Exception {
        signIn("13800000001", "123456");
        // the app is started afresh: only the stored token is left
        User.isLogin = false;
        User.nickName = null;
        User.session = "";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isLogin is already true right after setup, while the alias is written later and so is
        // polled.
        assertTrue(User.isLogin);
        waitUntil("the push alias", () -> "13800000001".equals(SharedPref.get("jpush_alia", "")));
        assertEquals("张三", User.nickName);
        assertEquals("100001", User.uid);
        // The tolerance of 0.001 absorbs floating-point error in the balance.
        assertEquals(356.8, User.amount, 0.001);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndRefusedForAnotherSignature() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The popup follows the server's version answer, so both its existence and its visibility
        // are polled.
        waitUntil("the update popup", () -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        TextView title = popup.getContentView().findViewById(R.id.tv_title);
        assertEquals("发现新版本 1.1.0", title.getText().toString());
        // isShown also requires every ancestor to be visible, so the cancel button must really be
        // on screen for this update.
        assertTrue(popup.getContentView().findViewById(R.id.btn_cancel).isShown());

        // The download path is built before the click so that its deletion can be checked
        // afterwards.
        File apk = new File(Environment.getExternalStorageDirectory(), "downloads/unicorn-1.1.0.apk");
        popup.getContentView().findViewById(R.id.btn_upgrade).performClick();
        assertFalse(popup.isShowing());
        // the progress dialog cannot be cancelled: it closes only when the download reaches 100%
        waitUntil("the download to finish", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        // the server's APK is signed with another key: it is deleted, never installed
        waitUntil("the refused APK to be deleted", () -> !apk.exists());
        // Drains every started intent, and any intent with a MIME type set fails the test.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getType());
        }
    }

    @Test
    public void copiedTextOffersASearch() {
        // the newest version is installed, so the start checks the clipboard
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed version to the offered 1.1.0 keeps the update popup away, so the
        // clipboard check runs instead.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The surrounding spaces must be trimmed, since both the dialog and the search key are
        // expected without them.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", " 夏季连衣裙 "));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the clipboard dialog", () -> activity.getFragmentManager().findFragmentByTag("MainActivity") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MainActivity");
        assertTrue(shows(dialog.getDialog().getWindow().getDecorView(), "夏季连衣裙"));
        dialog.getDialog().findViewById(R.id.action_search_pdd).performClick();

        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("夏季连衣裙", search.getStringExtra("search_key"));
        // The button pressed in the dialog must send search type 2.
        assertEquals(2, search.getIntExtra("search_type", 0));
        // the same text is not offered again at the next start
        Constants.isHideDialog = true;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag set just above is cleared when the version answer arrives; only after that is
        // the dialog's absence meaningful.
        waitUntil("the version answer", () -> !Constants.isHideDialog);
        assertNull(again.getFragmentManager().findFragmentByTag("MainActivity"));
    }

    private static PopupWindow latestPopup() {
        // The application shadow keeps the last popup window shown anywhere in the app, not only
        // in one activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
