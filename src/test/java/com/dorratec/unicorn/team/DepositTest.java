/*
 * Walks the deposit flow from the mine tab. The list shows one paid and one returned deposit, and
 * the partner deposit's details show its refund rule and an apply button. The refund is applied
 * for through a confirmation dialog, which confirmDialog finds by its fragment tag once the
 * details screen has added it. After the positive button, the details screen finishes with a
 * toast. A reopened list must then show the deposit as being refunded and no longer as paid.
 */
package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.team.DepositDetailsActivity;
import com.dorratec.unicorn.activity.team.MyDepositActivity;
import com.dorratec.unicorn.wallet.MineTabTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J36: my deposits, a deposit's refund rule and the refund application. */
public class DepositTest extends MineTabTest {

    /** The ConfirmDialog that the screen shows, once shown. */
    static AlertDialog confirmDialog(Activity screen) {
        // The dialog fragment is added only after the apply click is handled, so the lookup waits
        // for the tag before casting. getDialog then gives the AlertDialog whose message and
        // buttons the test reads and clicks.
        waitUntil("the confirmation", () -> screen.getFragmentManager().findFragmentByTag("ConfirmDialog") != null);
        return (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("ConfirmDialog")).getDialog();
    }

    @Test
    public void refundAskedForAPaidDepositShowsAsUnderWay() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        MyDepositActivity deposits = entry(main, "我的保证金", MyDepositActivity.class);
        TextView total = deposits.findViewById(R.id.tv_total);
        waitUntil("the deposits", () -> "您有2笔保证金".equals(total.getText().toString())
                && shows(deposits.getWindow().getDecorView(), "已缴纳")
                && shows(deposits.getWindow().getDecorView(), "已退回"));

        tap(deposits.getWindow().getDecorView(), "合伙人保证金");
        DepositDetailsActivity details = started(deposits, DepositDetailsActivity.class);
        TextView rule = details.findViewById(R.id.tv_rule);
        waitUntil("the refund rule", () -> rule.getText().toString().contains("保证金退回"));
        Button apply = details.findViewById(R.id.btn_apply);
        assertEquals("申请退回保证金", apply.getText().toString());
        apply.performClick();
        AlertDialog confirm = confirmDialog(details);
        assertEquals("您确认要申请退回保证金吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the application sent", details::isFinishing);
        assertEquals("已申请退回保证金", ShadowToast.getTextOfLatestToast());

        // A new list screen is opened so the deposit states are fetched again after the refund
        // application; the old list is finished first.
        deposits.finish();
        MyDepositActivity again = entry(main, "我的保证金", MyDepositActivity.class);
        waitUntil("the refund under way", () -> shows(again.getWindow().getDecorView(), "退回中"));
        assertFalse(shows(again.getWindow().getDecorView(), "已缴纳"));
    }
}
