/*
 * Drives the withdraw screen reached from the wallet. openWithdraw signs in, waits for the bound
 * Alipay account, requests an SMS code and fills it in; the withdraw helper then enters an amount
 * and types the pay password on the dialog's number keypad. One test withdraws 56.8 of the 356.80
 * balance and expects three things: the success dialog, a record under review, and 300.00 left on
 * both the wallet and withdraw screens. The other expects an amount over the balance to be refused
 * before any password dialog appears, and a wrong pay password to be refused by toast.
 */
package com.dorratec.unicorn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.wallet.MyWalletActivity;
import com.dorratec.unicorn.activity.wallet.WithdrawActivity;
import com.dorratec.unicorn.activity.wallet.WithdrawRecordActivity;
import com.dorratec.unicorn.pay.keyboard.NumberKeyboardView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J41: withdraw from the balance with an SMS code and the pay password, and the withdrawal records. */
public class WithdrawTest extends MineTabTest {

    private static final String PHONE = "13800000001";

    /**
     * Kept by openWithdraw so that a test can open the wallet again from the main screen after the
     * withdraw screens.
     */
    private MainActivity main;

    private WithdrawActivity openWithdraw() throws Exception {
        main = mineTab(PHONE, "123456");
        MyWalletActivity wallet = tap(main, R.id.action_wallet, MyWalletActivity.class);
        WithdrawActivity withdraw = tap(wallet, R.id.action_withdraw, WithdrawActivity.class);
        TextView account = withdraw.findViewById(R.id.tv_aliPayAccount);
        // The account arrives after the screen opens, so the test waits for it before sending the
        // code.
        waitUntil("the bound Alipay account", () -> "zhangsan@example.com".equals(account.getText().toString()));
        withdraw.findViewById(R.id.action_send_verify_code).performClick();
        waitUntil("the SMS code", () -> backend.smsCode(PHONE) != null);
        ((EditText) withdraw.findViewById(R.id.et_verifyCode)).setText(backend.smsCode(PHONE));
        return withdraw;
    }

    /** Fills the amount, taps withdraw and types the pay password on the dialog's keypad. */
    private static void withdraw(WithdrawActivity withdraw, String amount, String payPassword) {
        ((EditText) withdraw.findViewById(R.id.et_money)).setText(amount);
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        // A null password skips the keypad, for amounts the screen refuses before it shows the
        // dialog.
        if (payPassword != null) {
            typePayPassword(withdraw, payPassword);
        }
    }

    private static void typePayPassword(Activity activity, String digits) {
        waitUntil("the pay password dialog",
                () -> activity.getFragmentManager().findFragmentByTag("PayPasswordDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PayPasswordDialog");
        GridView keys = ((NumberKeyboardView) dialog.getDialog().findViewById(R.id.numberKeyboard)).getGridView();
        for (char c : digits.toCharArray()) {
            // Maps a digit to its keypad cell: '1' to '9' are cells 0 to 8 and '0' is cell 10, so
            // cell 9 is never tapped; for 135790 the taps are 0, 2, 4, 6, 8, 10.
            int position = c == '0' ? 10 : c - '1';
            keys.performItemClick(null, position, position);
        }
    }

    @Test
    public void withdrawalAskedWithCodeAndPayPasswordShowsInTheRecords() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        assertEquals("356.80", ((TextView) withdraw.findViewById(R.id.tv_totalMoney)).getText().toString());
        withdraw(withdraw, "56.8", "135790");
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提现申请成功"));

        WithdrawRecordActivity records = tap(withdraw, R.id.action_record, WithdrawRecordActivity.class);
        // The record list must show the new ¥56.80 entry under review together with a ¥100.00
        // entry.
        waitUntil("the new withdrawal under review", () -> shows(records.getWindow().getDecorView(), "￥56.80")
                && shows(records.getWindow().getDecorView(), "审核中")
                && shows(records.getWindow().getDecorView(), "￥100.00"));

        // the wallet, opened again, and the withdraw screen show what is left
        MyWalletActivity wallet = tap(main, R.id.action_wallet, MyWalletActivity.class);
        TextView amount = wallet.findViewById(R.id.tv_amount);
        // The reopened wallet loads its balance again; 356.80 less 56.8 gives 300.00.
        waitUntil("the new balance", () -> "300.00".equals(amount.getText().toString()));
        WithdrawActivity again = tap(wallet, R.id.action_withdraw, WithdrawActivity.class);
        assertEquals("300.00", ((TextView) again.findViewById(R.id.tv_totalMoney)).getText().toString());
    }

    @Test
    public void withdrawalRefusedOverTheBalanceOrWithAWrongPayPassword() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        withdraw(withdraw, "400", null);
        assertEquals("提现金额不能大于余额：356.8", ShadowToast.getTextOfLatestToast());
        // No pay password dialog is shown once the amount is refused.
        assertFalse(withdraw.getFragmentManager().findFragmentByTag("PayPasswordDialog") != null);

        withdraw(withdraw, "10", "111111");
        waitUntil("the refusal", () -> "提现密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
