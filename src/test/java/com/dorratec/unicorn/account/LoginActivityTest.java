/*
 * Drives LoginActivity under Robolectric through two log-in paths: phone plus SMS code, and
 * WeChat. It checks the shared User statics, the toasts and dialogs shown, and the server's own
 * view of the session afterwards. Each test first opens the screen with openLogin, which stores
 * the activity in the login field that typePhoneAndCode and the assertions read, so openLogin must
 * run before them. The WeChat answer is faked by answerFromWeChat, which sends an auth response
 * through the SDK channel and builds the WXEntryActivity it starts. The screens that follow are
 * then built from their captured intents and driven in turn.
 */
package com.dorratec.unicorn.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.user.BindPhoneActivity;
import com.dorratec.unicorn.activity.user.BindReferrerActivity;
import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.global.Constants;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.server.Member;
import com.dorratec.unicorn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J09 phone + SMS log-in and J10 WeChat log-in with its bind-phone and referrer steps. */
public class LoginActivityTest extends JobTest {

    /**
     * Set by openLogin and read by typePhoneAndCode and the tests; it stays null until openLogin
     * runs, so neither may be used first.
     */
    private LoginActivity login;

    private LoginActivity openLogin() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their click listeners are attached before the test touches them.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return login;
    }

    /** Types the phone, asks for the SMS code and types the code the phone received. */
    private void typePhoneAndCode(String phone, boolean right) {
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        // The code request goes to the backend; the wait that follows holds until the success
        // toast shows, so a code exists before it is read back.
        login.findViewById(R.id.tv_getcode).performClick();
        waitUntil("the SMS code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the backend issued for this phone. For a wrong code, the next line types
        // one that differs from it: an issued 111111 gets 222222 and any other code gets 111111,
        // so the wrong code can never match by chance.
        String code = backend.smsCode(phone);
        ((EditText) login.findViewById(R.id.edt_smscode)).setText(right ? code : code.equals("111111") ? "222222" : "111111");
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        openLogin();
        typePhoneAndCode("13800000002", true);
        login.findViewById(R.id.btn_login).performClick();
        // The activity finishing is the sign the log-in went through; only after that are
        // User.isLogin and User.account checked.
        waitUntil("the log-in", login::isFinishing);
        assertTrue(User.isLogin);
        assertEquals("13800000002", User.account);
        // the server knows the session the app now holds
        assertTrue(Api.getApiService().doPost(new ParameterFactory(User.session, "GetSession").getParamMap())
                .execute().body().isSuccess());
    }

    @Test
    public void wrongCodeIsRefusedAndAnUnknownPhoneMustBindWeChat() {
        openLogin();
        // This is the same phone that logs in successfully in the other test, but with a wrong
        // code, so the refusal comes from the code check and not from the account.
        typePhoneAndCode("13800000002", false);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave the user signed out and the screen still open.
        assertTrue(!User.isLogin && !login.isFinishing());

        // A second number, given the right code, gets the first-log-in dialog that asks for a
        // WeChat binding instead of a session.
        typePhoneAndCode("13900000009", true);
        login.findViewById(R.id.btn_login).performClick();
        String message = "你的手机号是首次登录，需要绑定微信才能登录成功！";
        waitUntil("the first log-in dialog", () -> Dialogs.saying(message) != null);
        // The dialog is looked up again after the wait, since the condition lambda only reports
        // that it exists.
        AlertDialog dialog = Dialogs.saying(message);
        assertTrue(!User.isLogin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "去绑定" asks WeChat, which this host does not have
        waitUntil("the WeChat request", () -> "手机未安装微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailingServerIsToldForTheCodeAndTheLogIn() {
        // Both the code request and the log-in call are answered with HTTP 500, so each must
        // surface the network-error toast on its own.
        backend.answerStatus("PhoneLoginSMSSend", 500);
        backend.answerStatus("PhoneLogin", 500);
        openLogin();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000002");
        login.findViewById(R.id.tv_getcode).performClick();
        waitUntil("the code's error", () -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the recorded toast; otherwise the first error toast would already satisfy the
        // next wait, and the log-in's own error would go unchecked.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_smscode)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the log-in's error", () -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!User.isLogin && !login.isFinishing());
    }

    @Test
    public void newWeChatUserLogsInThenBindsPhoneAndReferrer() {
        openLogin();
        // The fake WeChat answer makes the app sign in at once (User.isLogin is true before the
        // dialog is answered), yet the dialog still asks for a phone to be bound.
        answerFromWeChat("wx-code-zhaoliu");
        String message = "你的微信号是首次登录，需要绑定你的手机号码才能登录成功！";
        waitUntil("the bind-phone dialog", () -> Dialogs.saying(message) != null);
        assertTrue(User.isLogin);
        // The member is fetched through the session's account, so later asserts see the backend's
        // own record change its phone and its parent.
        Member member = backend.state().member(accountOfSession());
        // The referrer screen is started together with the dialog, so it is the first captured
        // intent; it is kept here and built later.
        Intent referrer = shadowOf(login).getNextStartedActivity();
        assertEquals(BindReferrerActivity.class.getName(), referrer.getComponent().getClassName());
        assertEquals("action_new_user_bind", referrer.getStringExtra("action_type"));
        Dialogs.saying(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // nextStarted waits because the bind-phone screen is started from the dialog's click
        // handler, which may only run once the looper turns.
        Intent bindPhone = nextStarted(login);
        assertEquals(BindPhoneActivity.class.getName(), bindPhone.getComponent().getClassName());

        // Built from the captured intent, so the screen receives the extras LoginActivity put into
        // it.
        BindPhoneActivity phone = Robolectric.buildActivity(BindPhoneActivity.class, bindPhone).setup().get();
        ((EditText) phone.findViewById(R.id.et_userPhone)).setText("13900000010");
        phone.findViewById(R.id.action_send_verify_code).performClick();
        // Waits until the backend holds a code for the new number, since this screen's toasts are
        // not checked.
        waitUntil("the SMS code", () -> backend.smsCode("13900000010") != null);
        ((EditText) phone.findViewById(R.id.et_verifyCode)).setText(backend.smsCode("13900000010"));
        phone.findViewById(R.id.btn_confirm).performClick();
        waitUntil("the phone bound", phone::isFinishing);
        assertEquals("13900000010", member.getPhone());
        // Binding the phone ends that screen by starting MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());

        // The referrer screen is built from the intent captured earlier, now that the phone is
        // bound.
        BindReferrerActivity bind = Robolectric.buildActivity(BindReferrerActivity.class, referrer).setup().get();
        ((EditText) bind.findViewById(R.id.et_inviteCode)).setText("13800000001");
        bind.findViewById(R.id.btn_check).performClick();
        // The check looks the referrer up by the typed number and fills the panel with the
        // referrer's name before the add button is used.
        waitUntil("the referrer found", () -> shows(bind.findViewById(R.id.referrerPanel), "张三"));
        bind.findViewById(R.id.btn_add).performClick();
        waitUntil("the confirm dialog", () -> Dialogs.saying("【张三】") != null);
        // Confirming the dialog that names the referrer binds it; the member's parent then holds
        // the referrer's uid, 100001.
        Dialogs.saying("【张三】").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the referrer bound", bind::isFinishing);
        assertEquals("100001", member.getParent());
    }

    /** The next screen the activity starts, once the main looper has run its clicks. */
    private static Intent nextStarted(android.app.Activity activity) {
        // A one-element array lets the lambda store the intent it pulls. getNextStartedActivity
        // removes the intent from the queue, so it has to be kept on the first non-null read.
        Intent[] started = new Intent[1];
        waitUntil("a started screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The account of the signed-in session, as the server answers GetSession. */
    private static String accountOfSession() {
        try {
            // Sends GetSession with the app's current session and reads account out of the
            // response's data JSON. Any network or parse failure becomes an AssertionError, so the
            // test fails at once.
            return new org.json.JSONObject(Api.getApiService().doPost(new ParameterFactory(User.session, "GetSession")
                    .getParamMap()).execute().body().getDataJson()).getString("account");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The WeChat app's part: after the user grants the log-in it starts this app's
     * wxapi.WXEntryActivity with a SendAuth.Resp, through the SDK's own message channel.
     */
    private static void answerFromWeChat(String code) {
        Context app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields, including errCode ERR_OK and the code, into the
        // bundle the channel delivers; the token key entry is added beside them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The content carries the app's WeChat app id taken from Constants.
        args.content = "weixin://sendresp?appid=" + Constants.WX_APP_ID;
        args.bundle = bundle;
        // A false return from send fails the test right here instead of at a later wait.
        assertTrue(MMessageActV2.send(app, args));
        // The channel starts the app's entry activity on the application context, so the intent is
        // taken from the application's shadow and not from the log-in activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent alone does nothing; only building and setting up WXEntryActivity
        // with it lets the activity handle the response.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
