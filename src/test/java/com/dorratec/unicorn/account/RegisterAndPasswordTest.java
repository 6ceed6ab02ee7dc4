/*
 * Walks two account flows that start from the log-in screen. In registration, a phone that is
 * already registered is refused, then a new one passes the SMS step and can sign in. In password
 * recovery, a wrong SMS code is refused, then the right one sets a password that signs in. Each
 * screen is built from the intent the previous one started, so its extras pass along as they would
 * on a device.
 */
package com.dorratec.unicorn.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.activity.user.RegisterActivity;
import com.dorratec.unicorn.activity.user.RegisterTwoActivity;
import com.dorratec.unicorn.activity.user.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J13 register with phone + password and J15 find the password, both from the log-in screen. */
public class RegisterAndPasswordTest extends JobTest {

    /** Opens the log-in screen, taps the link and gives the screen it starts, built. */
    private static <T extends Activity> T fromLogin(int link, Class<T> screen) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Fails unless the tapped link starts the expected screen. Building that screen from the
        // same intent keeps any extras the log-in screen put on it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registerRefusesARegisteredPhoneThenRegistersAndLogsIn() throws Exception {
        RegisterActivity register = fromLogin(R.id.action_register, RegisterActivity.class);
        type(register, R.id.et_userName, "13800000002");
        type(register, R.id.et_userPassword, "abc12345");
        type(register, R.id.et_userConfirmPassword, "abc12345");
        type(register, R.id.et_inviteCode, "13800000001");
        register.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must leave the register screen open, with what was typed still in place.
        assertFalse(register.isFinishing());

        // Only the phone changes here. The password, confirmation and invite code keep the values
        // typed above, so this second try differs only in the phone.
        type(register, R.id.et_userName, "13900000013");
        register.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the SMS step", register::isFinishing);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterTwoActivity.class.getName(), next.getComponent().getClassName());

        RegisterTwoActivity sms = Robolectric.buildActivity(RegisterTwoActivity.class, next).setup().get();
        // The code is read from the test backend for that phone rather than typed by hand, so the
        // SMS step gets the code it expects.
        type(sms, R.id.et_verifyCode, backend.smsCode("13900000013"));
        sms.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the registration", sms::isFinishing);
        // The invite field held a phone number, yet the parent is expected to be 100001 rather
        // than that phone.
        assertEquals("100001", backend.state().member("13900000013").getParent());
        signIn("13900000013", "abc12345");
    }

    @Test
    public void findPasswordRefusesAWrongCodeThenSetsTheNewOne() throws Exception {
        ResetPasswordActivity reset = fromLogin(R.id.action_find_pwd, ResetPasswordActivity.class);
        type(reset, R.id.et_userName, "13800000002");
        reset.findViewById(R.id.action_send_verify_code).performClick();
        waitUntil("the SMS code", () -> backend.smsCode("13800000002") != null);
        String code = backend.smsCode("13800000002");
        type(reset, R.id.et_userPassword, "654321");

        // Picks a code sure to differ from the real one: if the backend sent 111111, the test
        // types 222222, and otherwise it types 111111.
        type(reset, R.id.et_verifyCode, code.equals("111111") ? "222222" : "111111");
        reset.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        type(reset, R.id.et_verifyCode, code);
        reset.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the new password", reset::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        // Signing in with the new password proves it replaced the old one.
        signIn("13800000002", "654321");
    }
}
