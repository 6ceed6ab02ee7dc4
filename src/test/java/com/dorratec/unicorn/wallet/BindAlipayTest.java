/*
 * Starts on the mine tab through MineTabTest and goes from the wallet to the Alipay binding
 * screen. There it unbinds the bound account through an action sheet and binds another. fill
 * writes the name, account and code into the three inputs for each attempt. The SMS code is read
 * back from the inherited backend by the member's phone. A wrong code is tried first, to prove it
 * is refused while the bound row stays hidden, and then the real code is used.
 */
package com.dorratec.unicorn.wallet;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.wallet.BindAlipayActivity;
import com.dorratec.unicorn.activity.wallet.MyWalletActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J42: unbind the Alipay account, then bind another with an SMS code. */
public class BindAlipayTest extends MineTabTest {

    private static final String PHONE = "13800000001";

    /**
     * Sets all three inputs each time it is called, so an empty code clears the code field.
     */
    private static void fill(BindAlipayActivity screen, String name, String account, String code) {
        ((EditText) screen.findViewById(R.id.et_realName)).setText(name);
        ((EditText) screen.findViewById(R.id.et_alipay_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_verifyCode)).setText(code);
    }

    @Test
    public void unbindThenBindAnotherAccount() throws Exception {
        MainActivity main = mineTab(PHONE, "123456");
        MyWalletActivity wallet = tap(main, R.id.action_wallet, MyWalletActivity.class);
        BindAlipayActivity screen = tap(wallet, R.id.action_alipay, BindAlipayActivity.class);
        View bound = screen.findViewById(R.id.alipayLayout);
        TextView account = screen.findViewById(R.id.tv_alipay);
        // The bound row must be visible and show the account in its shortened form, exactly as the
        // screen prints it.
        waitUntil("the bound account", () -> bound.isShown() && "zhangsan@ex...".equals(account.getText().toString()));

        bound.performClick();
        waitUntil("the action sheet", () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解绑支付宝账号"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "解绑支付宝账号");
        // Unbinding is confirmed both by the toast and by the bound row no longer being shown.
        waitUntil("the account unbound", () -> "支付宝解绑成功".equals(ShadowToast.getTextOfLatestToast())
                && !bound.isShown());

        // Name and account are filled in before a code is requested, while the code field stays
        // empty.
        fill(screen, "张三", "13800000001", "");
        screen.findViewById(R.id.action_send_verify_code).performClick();
        waitUntil("the SMS code", () -> backend.smsCode(PHONE) != null);
        // 0000 is expected to be refused. After the refusal the bound row must still be GONE, so
        // nothing was bound.
        fill(screen, "张三", "13800000001", "0000");
        screen.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, bound.getVisibility());

        // The real code is read from the backend for PHONE after the send above.
        fill(screen, "张三", "13800000001", backend.smsCode(PHONE));
        screen.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the new account bound", () -> bound.isShown() && "13800000001".equals(account.getText().toString()));
        assertEquals("支付宝设置成功", ShadowToast.getTextOfLatestToast());
    }
}
