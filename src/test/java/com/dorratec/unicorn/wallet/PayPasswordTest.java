/*
 * Resets the pay password from the user settings with an SMS code. A mismatched confirmation is
 * first refused with a toast, then a matching pair is saved and the screen closes. Afterwards the
 * inherited withdraw helper is refused with 135790, the password WithdrawTest withdraws with, and
 * accepted with the new 246810.
 */
package com.dorratec.unicorn.wallet;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.user.UserSettingActivity;
import com.dorratec.unicorn.activity.wallet.PayPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J43: reset the pay password with an SMS code; withdrawals then take the new one. */
public class PayPasswordTest extends MineTabTest {

    private static final String PHONE = "13800000001";

    /**
     * Writes the new password, its confirmation and the SMS code into the screen's three fields,
     * replacing whatever an earlier call typed.
     */
    private static void fill(PayPasswordActivity screen, String password, String confirm, String code) {
        ((EditText) screen.findViewById(R.id.et_payPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.et_confirmPassword)).setText(confirm);
        ((EditText) screen.findViewById(R.id.et_verifyCode)).setText(code);
    }

    @Test
    public void resetPayPasswordIsTheOneWithdrawalsTake() throws Exception {
        MainActivity main = mineTab(PHONE, "123456");
        UserSettingActivity settings = tap(main, R.id.tv_setting, UserSettingActivity.class);
        PayPasswordActivity screen = tap(settings, R.id.action_payPwd, PayPasswordActivity.class);
        assertEquals("重置提现密码", screen.getSupportActionBar().getTitle().toString());

        screen.findViewById(R.id.action_send_verify_code).performClick();
        // Only one code is requested; both fills read whatever the backend holds for the phone at
        // that moment.
        waitUntil("the SMS code", () -> backend.smsCode(PHONE) != null);
        fill(screen, "246810", "246811", backend.smsCode(PHONE));
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());

        fill(screen, "246810", "246810", backend.smsCode(PHONE));
        screen.findViewById(R.id.btn_confirm).performClick();
        // The screen finishing marks the reset as done, so the success toast is checked only after
        // that.
        waitUntil("the password set", screen::isFinishing);
        assertEquals("提现密码设置成功", ShadowToast.getTextOfLatestToast());

        assertEquals("提现密码错误", withdraw(PHONE, "zhangsan@example.com", "1", "135790"));
        assertEquals("提现申请成功", withdraw(PHONE, "zhangsan@example.com", "1", "246810"));
    }
}
