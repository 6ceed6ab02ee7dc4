/*
 * Drives MainActivity through one session in a single test. It checks the home fragment at launch
 * and its menu loaded from the server, then switches to the coupon tab. It then asks for the share
 * tab while signed out, and finally presses back and confirms the exit dialog. Each step waits on
 * the main looper through JobTest.waitUntil.
 */
package com.dorratec.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.view.KeyEvent;

import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.fragment.CouponFragment;
import com.dorratec.unicorn.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J01: the launch, the tabs and the exit dialog. */
public class MainActivityTest extends JobTest {

    @Test
    public void launchShowsHomeSwitchesTabsAndAsksBeforeExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is checked straight after setup, before any server answer has been
        // processed.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        waitUntil("the home menu from the server", () -> shows(activity.getWindow().getDecorView(), "天猫"));

        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // setSelectedItemId fires the same selection listener a tap on the tab would.
        navigation.setSelectedItemId(R.id.navigation_coupon);
        waitUntil("the coupon tab", () ->
                activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof CouponFragment);

        // JobTest clears the log-in state before each test, so choosing the share tab starts
        // LoginActivity, and the selection must stay on coupons.
        navigation.setSelectedItemId(R.id.navigation_share);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.id.navigation_coupon, navigation.getSelectedItemId());

        // Only the key-down event is dispatched; the exit dialog must come from that alone.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("the exit dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出吗？", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog is expected to finish the activity, which is what the last wait
        // checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the app to close", activity::isFinishing);
    }
}
