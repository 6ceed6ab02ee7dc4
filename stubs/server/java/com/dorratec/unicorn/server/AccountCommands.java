/*
 * Registers the account commands on the Backend and answers them from the shared state in each
 * Request. Sign-up, WeChat sign-up, password reset and phone change each take two steps: a Send
 * handler sends an SMS code and, if the send succeeded, keeps what the Complete handler will need
 * in one of the two maps; the Complete handler then checks the code against the phone that was
 * used for that purpose. So each Complete must follow its Send. Log-ins create a session through
 * state.login, and the profile commands read or change r.member.
 */
package com.dorratec.unicorn.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Account commands of the backend stand-in: phone and WeChat log-in, registration, passwords,
 * sessions, profile, avatar, phone binding, referrer and sub-accounts.
 */
class AccountCommands {

    /*** registrations waiting for their SMS code: by phone (phone registration) or by openid (WeChat) */
    private final Map<String, Request> registering = new HashMap<>();
    /*** phone numbers waiting for their SMS code, by member number */
    private final Map<String, String> newPhones = new HashMap<>();
    /**
     * Counts avatar uploads across all members, so every stored path is new: for example, member
     * 1001's third upload overall, named me.png, becomes files/avatar-1001-3.png.
     */
    private int uploads;

    /**
     * One instance holds the pending maps, and the handlers bound to it share them; handlers that
     * need no pending state are static. Handlers registered with true read r.member or the session
     * key r.t, and those registered with false do neither.
     */
    static void register(Backend b) {
        AccountCommands a = new AccountCommands();
        b.command("PhoneLoginSMSSend", false, r -> sendCode(r, r.str("account"), "login"));
        b.command("PhoneLogin", false, a::phoneLogin);
        b.command("Login2", false, a::login2);
        b.command("RegisterSMSSend", false, a::registerSend);
        // A resend needs a stored registration form for that phone, but it does not check that
        // form again.
        b.command("RegisterSMSRepeat", false, r -> a.registering.containsKey(r.str("account"))
                ? sendCode(r, r.str("account"), "register") : Reply.fail("请先填写注册信息"));
        b.command("RegisterSMSComplete", false, a::registerComplete);
        b.command("OAuthSMSSend", false, a::oauthSend);
        // The code goes to the phone kept in the pending WeChat form, not to any phone in this
        // request.
        b.command("OAuthRegisterSMSRepeat", false, r -> a.registering.containsKey(r.str("openid"))
                ? sendCode(r, a.registering.get(r.str("openid")).str("account"), "oauth") : Reply.fail("请重新授权"));
        b.command("OAuthSMSComplete", false, a::oauthComplete);
        b.command("SetPasswordSMSSend", false, a::passwordSend);
        b.command("SetPasswordSMSComplete", false, a::passwordComplete);
        b.command("GetWechatUser", false, a::wechatUser);
        // OAuthLogin looks the member up by openid alone; ChangeAccountLogin below uses unionid
        // alone.
        b.command("OAuthLogin", false, r -> login(r.state.byWechat(null, r.str("openid")), r, "该微信未注册"));
        b.command("OAuthLogin2_tlq", false, a::oauthLogin2);
        b.command("ChangeAccountLogin", false, r -> login(r.state.byWechat(r.str("unionid"), null), r, "账号不存在"));
        b.command("GetSession", true, AccountCommands::session);
        b.command("SessionLogOut", true, r -> {
            r.state.sessions.remove(r.t);
            return Reply.ok(null, "已退出登录");
        });
        b.command("GetMemberList", true, AccountCommands::memberList);
        b.command("GetMembersByAccount", true, AccountCommands::membersByAccount);
        b.command("SetInvitation", true, AccountCommands::setInvitation);
        b.command("SetPhoneSMSSend", true, a::phoneSend);
        b.command("SetPhoneSMSComplete", true, a::phoneComplete);
        b.command("SetMemberInfo", true, a::memberInfo);
        b.command("GetMemberPhoto2", true, r -> Reply.ok(r.backend.url(r.member.photo)));
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    /**
     * Each Complete handler checks its code with the purpose its Send used: login, register,
     * oauth, password or phone.
     */
    private static Reply sendCode(Request r, String phone, String purpose) {
        if (!isPhone(phone)) {
            return Reply.fail("请输入正确的手机号码");
        }
        r.state.sms.send(phone, purpose);
        return Reply.ok(null, "发送成功");
    }

    /** A new session for the member as D, or the message when there is none. */
    private static Reply login(Member m, Request r, String unknown) {
        return m == null ? Reply.fail(unknown) : Reply.ok(r.state.login(m), "登录成功");
    }

    private Reply phoneLogin(Request r) {
        String phone = r.str("account");
        // The code is checked before the member lookup, so an unregistered phone must pass a valid
        // code before it gets FIRST_PHONE_LOGIN.
        String wrong = r.state.sms.check(phone, "login", r.str("code"));
        if (wrong != null) {
            return Reply.fail(wrong);
        }
        Member m = r.state.byPhone(phone);
        if (m == null) {
            return new Reply(Backend.FIRST_PHONE_LOGIN, "你的手机号是首次登录，需要绑定微信才能登录成功！", null);
        }
        // Keeping the code lets Login2 accept it later in place of the password.
        m.loginCode = r.str("code");
        return login(m, r, null);
    }

    /** Password log-in; the code of the member's last phone log-in, which the app keeps, also passes. */
    private Reply login2(Request r) {
        Member m = r.state.member(r.str("account"));
        String pwd = r.str("password");
        // An empty password never matches, even for a member whose password or loginCode is empty;
        // unset fields simply fail the equals test.
        boolean right = m != null && !pwd.isEmpty() && (pwd.equals(m.password) || pwd.equals(m.loginCode));
        return right ? login(m, r, null) : Reply.fail("账号或密码错误");
    }

    /** The number of the referrer named by the invitation parameter, or null when none was given or found. */
    private static String referrer(Request r) {
        Member m = r.has("invitation") ? r.state.member(r.str("invitation")) : null;
        return m == null ? null : m.number;
    }

    private Reply registerSend(Request r) {
        String phone = r.str("account");
        if (r.state.byPhone(phone) != null) {
            return Reply.fail("该手机号已注册");
        }
        // Only the lower bound of six characters is checked here.
        if (r.str("password").length() < 6) {
            return Reply.fail("请输入6位至12位长度的密码");
        }
        // An invitation that is given but names no member fails; no invitation passes.
        if (r.has("invitation") && referrer(r) == null) {
            return Reply.fail("推荐人不存在");
        }
        Reply sent = sendCode(r, phone, "register");
        // The form is kept only when the send succeeded, shown by a positive s. A later send for
        // the same phone replaces the stored form with the newer request.
        if (sent.s > 0) {
            registering.put(phone, r);
        }
        return sent;
    }

    private Reply registerComplete(Request r) {
        String phone = r.str("account");
        // The stored form supplies the password and the referrer, so this request only needs
        // account and code.
        Request form = registering.get(phone);
        if (form == null) {
            return Reply.fail("请先填写注册信息");
        }
        String wrong = r.state.sms.check(phone, "register", r.str("code"));
        if (wrong != null) {
            return Reply.fail(wrong);
        }
        // Checked again because another registration may have taken the phone between the send and
        // this step.
        if (r.state.byPhone(phone) != null) {
            return Reply.fail("该手机号已注册");
        }
        // The form is removed before the member is created, so a second complete with the same
        // code finds no form.
        registering.remove(phone);
        Member m = r.state.newMember();
        m.account = phone;
        m.phone = phone;
        m.password = form.str("password");
        // The referrer is looked up again from the stored invitation when the member is created.
        m.parent = referrer(form);
        return Reply.ok(null, "注册成功");
    }

    private Reply oauthSend(Request r) {
        if (!r.has("openid")) {
            return Reply.fail("请重新授权");
        }
        if (r.state.byWechat(r.str("unionid"), r.str("openid")) != null) {
            return Reply.fail("该微信已注册");
        }
        if (r.has("invitation") && referrer(r) == null) {
            return Reply.fail("推荐人不存在");
        }
        Reply sent = sendCode(r, r.str("account"), "oauth");
        if (sent.s > 0) {
            // Keyed by openid, so OAuthSMSComplete and the resend need only the openid to find the
            // form.
            registering.put(r.str("openid"), r);
        }
        return sent;
    }

    private Reply oauthComplete(Request r) {
        Request form = registering.get(r.str("openid"));
        if (form == null) {
            return Reply.fail("请重新授权");
        }
        String wrong = r.state.sms.check(form.str("account"), "oauth", r.str("code"));
        if (wrong != null) {
            return Reply.fail(wrong);
        }
        registering.remove(r.str("openid"));
        Member m = wechatMember(form);
        m.phone = form.str("account");
        return Reply.ok(null, "注册成功");
    }

    /** A new member for the WeChat user the request describes (nick, sex, photo, openid, unionid, invitation). */
    private static Member wechatMember(Request r) {
        Member m = r.state.newMember();
        if (r.has("nick")) {
            m.nick = r.str("nick");
        }
        // WeChat sex 2 maps to 0; anything else, including 0 or a missing value (which defaults to
        // 1), maps to 1.
        m.sex = r.num("sex", 1) == 2 ? 0 : 1;
        m.photo = r.str("photo");
        m.openid = r.str("openid");
        m.unionid = r.str("unionid");
        m.parent = referrer(r);
        return m;
    }

    private Reply passwordSend(Request r) {
        Member m = r.state.member(r.str("account"));
        if (m == null) {
            return Reply.fail("账号不存在");
        }
        // A null or empty phone fails; the code goes to the phone on record, never to one named in
        // the request.
        return m.phone == null || m.phone.isEmpty() ? Reply.fail("该账号未绑定手机号") : sendCode(r, m.phone, "password");
    }

    private Reply passwordComplete(Request r) {
        Member m = r.state.member(r.str("account"));
        if (m == null || m.phone == null) {
            return Reply.fail("账号不存在");
        }
        if (r.str("newpas").length() < 6) {
            return Reply.fail("请输入6位至12位长度的密码");
        }
        String wrong = r.state.sms.check(m.phone, "password", r.str("code"));
        if (wrong != null) {
            return Reply.fail(wrong);
        }
        m.password = r.str("newpas");
        return Reply.ok(null, "密码设置成功");
    }

    /** The WeChat user behind an authorisation code, as WeChat's OAuth would give it. */
    private Reply wechatUser(Request r) {
        // Entries of the wechatUsers list in state.data act as the authorisation codes. Each entry
        // is expected to carry code, openId, unionid, nickName, sex and headImgUrl: a missing one
        // makes get return null, and the next call on it throws.
        for (JsonElement e : r.state.data.getAsJsonArray("wechatUsers")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("code").getAsString().equals(r.str("code"))) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("openId", u.get("openId").getAsString());
                d.put("unionid", u.get("unionid").getAsString());
                d.put("nickName", u.get("nickName").getAsString());
                d.put("sex", u.get("sex").getAsInt());
                d.put("headImgUrl", r.backend.url(u.get("headImgUrl").getAsString()));
                return Reply.ok(d);
            }
        }
        return Reply.fail("授权码无效");
    }

    /** WeChat log-in, registering the WeChat user on first use. */
    private Reply oauthLogin2(Request r) {
        // At least one of unionid or openid must be present.
        if (!r.has("unionid") && !r.has("openid")) {
            return Reply.fail("请重新授权");
        }
        Member m = r.state.byWechat(r.str("unionid"), r.str("openid"));
        if (m == null) {
            // Registration on first use needs a nick; without one the user counts as unregistered.
            if (!r.has("nick")) {
                return Reply.fail("该微信未注册");
            }
            m = wechatMember(r);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("key", r.state.login(m));
        // Tells the app whether the member still has to bind a referrer.
        d.put("existParent", m.parent != null);
        return Reply.ok(d, "登录成功");
    }

    private static Reply session(Request r) {
        Member m = r.member;
        Member parent = r.state.member(m.parent);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("payPassword", m.payPassword != null);
        d.put("nick", m.nick);
        d.put("sex", m.sex);
        d.put("experience", m.experience);
        d.put("amount", m.amount);
        d.put("account", m.account);
        // Reports the referrer's account, although parent holds the referrer's number.
        d.put("invitation", parent == null ? "" : parent.account);
        d.put("number", m.number);
        d.put("phone", m.phone == null ? "" : m.phone);
        d.put("aliBaiChuan", m.aliBaiChuan);
        return Reply.ok(d);
    }

    /** The accounts of the member's phone (sub-accounts), the member's own among them. */
    private static Reply memberList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Member m : r.state.members) {
            // Matches the member itself, or any member with the same non-empty phone; a member
            // without a phone gets a one-row list.
            boolean same = m == r.member || r.member.phone != null && !r.member.phone.isEmpty() && r.member.phone.equals(m.phone);
            if (same) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("account", m.account);
                row.put("unionid", m.unionid == null ? "" : m.unionid);
                row.put("nick", m.nick);
                row.put("role", r.state.gradeName(m.grade));
                row.put("icon", r.backend.url(m.photo));
                rows.add(row);
            }
        }
        return Reply.ok(rows);
    }

    private static Reply membersByAccount(Request r) {
        Member m = r.state.member(r.str("account"));
        if (m == null) {
            return Reply.fail("未找到该推荐人");
        }
        String phone = m.phone == null ? "" : m.phone;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("account", m.account);
        d.put("nick", m.nick);
        d.put("role", r.state.gradeName(m.grade));
        d.put("photo", r.backend.url(m.photo));
        // An 11-character phone keeps its first three and last four characters, so 12345678901
        // becomes 123****8901; other lengths are shown as they are.
        d.put("phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        return Reply.ok(d);
    }

    private static Reply setInvitation(Request r) {
        Member referrer = r.state.member(r.str("invitation"));
        if (referrer == null) {
            return Reply.fail("推荐人不存在");
        }
        // A referrer can be set once and never changed.
        if (r.member.parent != null) {
            return Reply.fail("已绑定推荐人，不允许修改");
        }
        // Walks up from the referrer through each parent. Meeting the current member means the
        // binding would close a loop, and this covers binding to oneself, where referrer is
        // r.member.
        for (Member up = referrer; up != null; up = r.state.member(up.parent)) {
            if (up == r.member) {
                return Reply.fail("不能绑定自己或自己的下级");
            }
        }
        // The link stores the referrer's number, not the account.
        r.member.parent = referrer.number;
        return Reply.ok(null, "绑定成功");
    }

    private Reply phoneSend(Request r) {
        String phone = r.str("phone");
        // Calling equals on the new phone keeps a member with no phone from failing here.
        if (phone.equals(r.member.phone)) {
            return Reply.fail("新手机号与当前手机号相同");
        }
        Reply sent = sendCode(r, phone, "phone");
        if (sent.s > 0) {
            // Keyed by member number; a new send replaces the pending phone, so only the latest
            // number can be completed.
            newPhones.put(r.member.number, phone);
        }
        return sent;
    }

    private Reply phoneComplete(Request r) {
        // The phone comes from the pending map, not from the request, so it is the number the code
        // was sent to.
        String phone = newPhones.get(r.member.number);
        if (phone == null) {
            return Reply.fail("请先获取验证码");
        }
        String wrong = r.state.sms.check(phone, "phone", r.str("code"));
        if (wrong != null) {
            return Reply.fail(wrong);
        }
        newPhones.remove(r.member.number);
        r.member.phone = phone;
        return Reply.ok(null, "成功设置手机号码");
    }

    /** Sets the avatar (multipart part "files"), the nickname or the sex. */
    private Reply memberInfo(Request r) {
        Request.Upload file = r.uploads.get("files");
        if (file != null) {
            // The extension is taken from the last dot: a.b.png keeps .png, and a name with no dot
            // gets .jpg.
            String name = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : ".jpg";
            String path = "files/avatar-" + r.member.number + "-" + (++uploads) + name;
            r.state.files.put(path, file.bytes);
            r.member.photo = path;
        } else if (r.has("nick")) {
            if (r.str("nick").length() > 20) {
                return Reply.fail("昵称不能超过20个字");
            }
            r.member.nick = r.str("nick");
        } else if (r.has("sex")) {
            // A sex of 0 stays 0; any other number, or none, becomes 1.
            r.member.sex = r.num("sex", 1) == 0 ? 0 : 1;
        } else {
            return Reply.fail("没有要修改的资料");
        }
        return Reply.ok(null, "修改成功");
    }
}
