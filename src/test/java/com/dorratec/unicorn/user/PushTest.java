/*
 * Feeds push broadcasts to the application and checks the screens they lead to. A received
 * notification shows a floating toast window, and tapping it opens a page or the messages. An
 * opened notification goes to the login, a goods detail or the messages. A custom message shows a
 * level dialog on the screen in front. deliver builds each broadcast with the push service's
 * action and extra names, and next pops the application's started-activity queue, since these
 * screens are not started from a test activity. The floating toast is found among the window
 * manager's views.
 */
package com.dorratec.unicorn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.CouponDetailActivity;
import com.dorratec.unicorn.activity.coupon.SearchClassesActivity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.activity.user.MessageActivity;
import com.dorratec.unicorn.model.CouponBean;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J46: pushes delivered by the push service, received (floating toast) and opened. */
public class PushTest extends JobTest {

    /**
     * Shared by deliver, next and toast; each broadcast is addressed to this application's
     * package.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void receivedPushShowsAFloatingToastThatOpensItsPage() throws Exception {
        signIn("13800000001", "123456");
        // Here myKey holds a URL, so tapping the toast opens the web page with that URL.
        deliver("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"myKey\":\"http://shop.example/topic?key=sale\"}");
        waitUntil("the floating toast", () -> toast() != null);
        View toast = toast();
        assertTrue(shows(toast, "双十一大促"));
        assertTrue(shows(toast, "全场低至五折"));
        // The toast's single child gets real touch events rather than a performClick.
        tap(((ViewGroup) toast).getChildAt(0));
        Intent page = next();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/topic?key=sale", page.getStringExtra("url"));
    }

    @Test
    public void receivedPushWithoutExtraWaitsForItsTapToOpenTheMessages() throws Exception {
        signIn("13800000001", "123456");
        deliver("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "");
        waitUntil("the floating toast", () -> toast() != null);
        // Nothing starts on receipt; only the tap below opens the messages.
        assertTrue(shadowOf(app).peekNextStartedActivity() == null);
        tap(((ViewGroup) toast()).getChildAt(0));
        assertEquals(MessageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void openedPushGoesToGoodsDetailOrMessagesAndAsksToLogInFirst() throws Exception {
        // Without a sign-in, even an empty JSON extra leads to the login screen and a toast.
        deliver("cn.jpush.android.intent.NOTIFICATION_OPENED", "{}");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        signIn("13800000001", "123456");
        // A myKey holding a goods id opens its detail with a CouponBean of that id, while an empty
        // extra below opens the messages.
        deliver("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"myKey\":\"600000000001\"}");
        waitUntil("the goods detail", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = next();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("600000000001", ((CouponBean) detail.getSerializableExtra("coupon_bean")).getId());

        deliver("cn.jpush.android.intent.NOTIFICATION_OPENED", "");
        assertEquals(MessageActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void levelUpMessageShowsTheLevelDialogOnTheScreenInFront() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // another screen opens over the main one and closes again
        main.pause();
        ActivityController<SearchClassesActivity> other = Robolectric.buildActivity(SearchClassesActivity.class).setup();
        other.pause();
        main.resume();
        other.stop().destroy();
        MainActivity activity = main.get();
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.MESSAGE", "{\"type\":\"钻石\",\"grade\":\"钻石会员\",\"title\":\"恭喜您升级为钻石会员\"}");
        app.sendBroadcast(intent);
        // The dialog is looked up on the main activity under the tag "BaseActivity".
        waitUntil("the level dialog", () -> activity.getFragmentManager().findFragmentByTag("BaseActivity") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BaseActivity");
        View view = dialog.getDialog().getWindow().getDecorView();
        assertTrue(shows(view, "钻石会员"));
        assertTrue(shows(view, "恭喜您升级为钻石会员"));
    }

    /**
     * The title and alert are fixed; only the action and the EXTRA value vary from call to call.
     */
    private void deliver(String action, String extra) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "双十一大促");
        intent.putExtra("cn.jpush.android.ALERT", "全场低至五折");
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(intent);
        // The condition is true at once, so this call only passes through waitUntil after the
        // broadcast is sent.
        waitUntil("the broadcast", () -> true);
    }

    private Intent next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails with a message here rather than with a NullPointerException later.
        assertTrue("no screen started", intent != null);
        return intent;
    }

    /** The floating toast's window, or null. */
    private View toast() {
        WindowManager wm = (WindowManager) app.getSystemService(WindowManager.class);
        // The views added through the application's window manager, read from its shadow.
        List<View> views = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        for (View view : views) {
            // Matches a LinearLayout whose only child holds header_toast_name, and returns the
            // first such window.
            if (view instanceof android.widget.LinearLayout && ((ViewGroup) view).getChildCount() == 1
                    && ((ViewGroup) view).getChildAt(0).findViewById(com.dorratec.unicorn.R.id.header_toast_name) != null) {
                return view;
            }
        }
        return null;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down at (10, 10) and an up 50 ms later, so the view's touch handling sees a complete
        // short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
