package com.dorratec.unicorn.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.user.BindPhoneActivity;
import com.dorratec.unicorn.activity.user.BindReferrerActivity;
import com.dorratec.unicorn.activity.user.UserSettingActivity;
import com.dorratec.unicorn.server.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J11 bind or change the phone and J12 bind a referrer, both from the account settings. */
public class UserSettingBindTest extends JobTest {

    /** Opens the settings of a signed-in member and taps an entry; gives the screen it starts. */
    private Intent tapSetting(int entry) {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        settings.findViewById(entry).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void bindPhoneRefusesAWrongCodeThenTakesTheRightOne() throws Exception {
        signIn("13800000002", "123456");
        Member member = backend.state().member("13800000002");
        Intent intent = tapSetting(R.id.action_userPhone);
        assertEquals(BindPhoneActivity.class.getName(), intent.getComponent().getClassName());
        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ((EditText) phone.findViewById(R.id.et_userPhone)).setText("13900000011");
        phone.findViewById(R.id.action_send_verify_code).performClick();
        waitUntil("the SMS code", () -> backend.smsCode("13900000011") != null);
        String code = backend.smsCode("13900000011");

        ((EditText) phone.findViewById(R.id.et_verifyCode)).setText(code.equals("111111") ? "222222" : "111111");
        phone.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000002", member.getPhone());

        ((EditText) phone.findViewById(R.id.et_verifyCode)).setText(code);
        phone.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the phone bound", phone::isFinishing);
        assertEquals("成功设置手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000011", member.getPhone());
    }

    @Test
    public void bindReferrerRefusesADownlineThenBindsAnother() throws Exception {
        signIn("13800000000", "admin888");
        Member member = backend.state().member("13800000000");
        Intent intent = tapSetting(R.id.action_referrerPhone);
        assertEquals("action_bind_references", intent.getStringExtra("action_type"));
        BindReferrerActivity bind = Robolectric.buildActivity(BindReferrerActivity.class, intent).setup().get();

        // 李四 is below this member (through 张三): the server refuses
        bindReferrer(bind, "13800000002", "【李四】");
        waitUntil("the refusal", () -> "不能绑定自己或自己的下级".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertNull(member.getParent());

        bindReferrer(bind, "100003", "【王五】");
        waitUntil("the referrer bound", bind::isFinishing);
        assertEquals("成功绑定推荐人", ShadowToast.getTextOfLatestToast());
        assertEquals("100003", member.getParent());
    }

    /** Looks the code up, then taps add and confirms the dialog naming the referrer. */
    private static void bindReferrer(BindReferrerActivity bind, String code, String named) {
        ((EditText) bind.findViewById(R.id.et_inviteCode)).setText(code);
        bind.findViewById(R.id.btn_check).performClick();
        String nick = named.substring(1, named.length() - 1);
        waitUntil("the referrer found", () -> shows(bind.findViewById(R.id.referrerPanel), nick));
        bind.findViewById(R.id.btn_add).performClick();
        waitUntil("the confirm dialog", () -> Dialogs.saying(named) != null);
        Dialogs.saying(named).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
