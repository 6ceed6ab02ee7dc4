/*
 * Checks the monthly fund movements screen opened from the mine tab with the `MineTabTest`
 * helpers. A withdrawal made just before opening it must appear in this month's list. Picking
 * another year while this month's refresh is still pending must show only that year's rows, and a
 * refresh that the server refuses must leave the list empty. `pickDate` opens the year-month
 * dialog and waits until it is laid out, and `pull` imitates the pull-to-refresh gesture.
 */
package com.dorratec.unicorn.wallet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.wallet.FundDetailsActivity;
import com.dorratec.unicorn.server.Reply;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J45: the fund movements of a month from the mine tab. */
public class FundDetailsTest extends MineTabTest {

    @Test
    public void thisMonthShowsAWithdrawalJustMade() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        // The success message means that a withdrawal of 6.8 now exists for this month's list to
        // show.
        assertEquals("提现申请成功", withdraw("13800000001", "zhangsan@example.com", "6.8", "135790"));

        FundDetailsActivity details = tap(main, R.id.action_funds_details, FundDetailsActivity.class);
        Calendar now = Calendar.getInstance();
        // `Calendar` months start at zero, hence the +1: in March the title reads the year, 年,
        // then 3 and 月.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) details.findViewById(R.id.tv_month)).getText().toString());
        waitUntil("the withdrawal among the movements", () -> shows(details.getWindow().getDecorView(), "提现到支付宝")
                && shows(details.getWindow().getDecorView(), "-6.80"));

        // another year is picked while this month's refresh is on its way: that year's movements alone
        RecyclerView list = details.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = details.findViewById(R.id.swipeRefresh);
        Dialog picker = pickDate(details);
        View years = picker.findViewById(R.id.yearPicker);
        // A down and up at the very bottom of the year picker (x 10, y height−1) moves it to a
        // year other than the current one, which the next lines check.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            years.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, years.getHeight() - 1, 0));
        }
        // The first four characters of the dialog's date text are the year it now holds.
        String year = ((TextView) picker.findViewById(R.id.tv_date)).getText().toString().substring(0, 4);
        assertNotEquals(String.valueOf(now.get(Calendar.YEAR)), year);
        // The refresh starts before the confirm, so this month's answer is still pending when the
        // other year is chosen.
        pull(swipe);
        picker.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the other year", () -> !swipe.isRefreshing());
        // The pause and main-looper idle let any late answer land before the rows are checked.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        // The first row must start with the picked year, and no row may hold the withdrawal.
        assertTrue(rows(list).toString(), rows(list).get(0).startsWith(year + "年")
                && !String.join("", rows(list)).contains("提现到支付宝"));

        // back to this month; a refresh the server turns down leaves no movement on the list
        pickDate(details).findViewById(R.id.btn_confirm).performClick();
        waitUntil("this month again", () -> shows(details.getWindow().getDecorView(), "-6.80"));
        // From here on, signed-in `FundDetails` requests get a failure reply.
        backend.command("FundDetails", true, r -> Reply.fail("系统繁忙"));
        pull(swipe);
        waitUntil("the refresh turned down", () -> !swipe.isRefreshing() && !shows(details.getWindow().getDecorView(), "-6.80"));
    }

    /** Opens the year-month picker of the screen. */
    private static Dialog pickDate(FundDetailsActivity details) {
        Dialog before = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.btn_selectDate).performClick();
        // Waits for a dialog other than the one shown before, with its year picker laid out,
        // because the touch coordinates depend on its height.
        waitUntil("the month picker", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.yearPicker).getHeight() > 0);
        return ShadowDialog.getLatestDialog();
    }

    /** What pulling the list down ends in: the spinner on and the screen's refresh listener called. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // `setRefreshing` does not call the listener, so the private `mListener` is read by
        // reflection and called directly after turning the spinner on.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
