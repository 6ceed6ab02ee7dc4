/*
 * Tests the mine tab of MainActivity: the profile, menu rows that come from the server, a log-in
 * made only from values stored in SharedPref, and switching accounts from a dialog list. The
 * static helpers openMineTab, next and tapRow are also used by other test classes in this package.
 * openMineTab builds the main screen and selects the mine tab. next takes the next started Intent
 * that names a component, and tapRow clicks the list row whose subtree holds a given text. Checks
 * on loaded text sit behind waitUntil.
 */
package com.dorratec.unicorn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.order.OrderActivity;
import com.dorratec.unicorn.activity.wallet.MyWalletActivity;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J08: the mine tab: profile, the server's menus, auto log-in and switching to a sub-account. */
public class MineTest extends JobTest {

    @Test
    public void mineTabShowsTheProfileAndOpensTheServerMenus() throws Exception {
        signIn("13800000001", "123456");
        MainActivity activity = openMineTab();
        View root = activity.getWindow().getDecorView();
        waitUntil("the profile and menus", () -> shows(root, "张三") && shows(root, "我的钱包") && shows(root, "淘宝订单"));

        tapRow(root, "我的钱包");
        assertEquals(MyWalletActivity.class.getName(), next(activity).getComponent().getClassName());
        tapRow(root, "淘宝订单");
        Intent orders = next(activity);
        assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
        // The tapped row's own label travels as the action extra, which is what tells the started
        // order screen which entry opened it.
        assertEquals("淘宝订单", orders.getStringExtra("action"));
    }

    @Test
    public void storedAccountLogsInAutomatically() {
        // There is no signIn call in this test: the profile and the non-empty token checked below
        // are expected to come from these three stored values alone.
        SharedPref.put("auto_login", true);
        SharedPref.put("account", "13800000001");
        SharedPref.put("pwd", "123456");
        MainActivity activity = openMineTab();
        waitUntil("the automatic log-in", () -> shows(activity.getWindow().getDecorView(), "张三"));
        assertFalse(SharedPref.get("token", "").isEmpty());
    }

    @Test
    public void tappingTheNameSwitchesToASubAccount() throws Exception {
        signIn("13800000001", "123456");
        MainActivity activity = openMineTab();
        View root = activity.getWindow().getDecorView();
        waitUntil("the profile", () -> shows(root, "张三"));
        // Tapping the phone view opens a dialog listing the accounts. Its rows are searched in the
        // latest dialog's window, not in the activity's.
        activity.findViewById(R.id.user_phone).performClick();
        waitUntil("the account list", () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "张三小号"));
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "张三小号");
        waitUntil("the sub-account's profile", () -> shows(root, "张三小号"));
        // The global User.uid holds the sub-account's id afterwards, so the switch reached the
        // shared member state and not only the screen's text.
        assertEquals("100004", User.uid);
    }

    /**
     * setup runs the activity through create, start and resume before the mine item is selected.
     * Nothing here waits for the tab's content, so callers wait for text themselves.
     */
    static MainActivity openMineTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        return activity;
    }

    /**
     * Started intents are taken in order and removed. Entries without a component are skipped and
     * dropped, and an empty queue fails the test instead of returning null. A later call therefore
     * sees only what was started after the returned Intent.
     */
    static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
            assertNotNull("no screen started", intent);
        } while (intent.getComponent() == null);
        return intent;
    }

    /** Taps the list row that shows this text. */
    static void tapRow(View root, String text) {
        // row is looked up twice, once for the assertion and once for the click, so the view tree
        // must not change between the two calls.
        assertNotNull("no row " + text, row(root, text));
        row(root, text).performClick();
    }

    /**
     * Walks the tree depth first until it reaches a RecyclerView. It then returns that list's
     * direct child, the whole row, if the child holds the text anywhere inside. A RecyclerView
     * with no matching child returns null for its branch without searching lists nested deeper.
     * Only rows currently laid out as children can be found.
     */
    private static View row(View root, String text) {
        if (root instanceof RecyclerView) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (find(((ViewGroup) root).getChildAt(i), text) != null) {
                    return ((ViewGroup) root).getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first TextView, depth first, whose whole text equals text. A partial match is
     * not found.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
