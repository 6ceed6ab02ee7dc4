/*
 * Turns a response body into a ResultJson through a Gson TypeAdapter and returns it whatever its
 * status. On status -81, while a session exists and the user is marked logged in, it broadcasts a
 * logout, opens LoginActivity from the top activity and shows the message as a toast. The body is
 * closed in the finally block whether parsing succeeds or throws.
 */
package com.dorratec.unicorn.api;

import android.content.Intent;
import android.text.TextUtils;

import com.dorratec.unicorn.activity.user.LoginActivity;
import com.dorratec.unicorn.global.MyApplication;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.tool.ToastUtils;
import com.dorratec.unicorn.util.AppManager;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 自定义Response返回结果解析
 * Conversion of HTTP Response[{@link ResponseBody}] to POJOs[{@link ResultJson}].
 */
/*package*/ final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, Object> {
    private final TypeAdapter<T> adapter;
    GsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public Object convert(ResponseBody value) throws IOException {
        try {
            // The adapter must produce a ResultJson, or this cast throws ClassCastException.
            ResultJson json = (ResultJson) adapter.fromJson(value.charStream());
            switch (json.getS()) {
                case 1:
                    return json;
                case -81: // Token过期
                    // Logout runs only when User.session is non-empty and User.isLogin is true.
                    if (!TextUtils.isEmpty(User.session) && User.isLogin) {
                        User.sendLogoutUserBroadcast(MyApplication.getInstance());
                        AppManager.getInstance().getTopActivity().startActivity(
                                new Intent(AppManager.getInstance().getTopActivity(), LoginActivity.class));
                        ToastUtils.showCenter(json.getM());
                    }
                // The -81 case has no break, so it falls through to here, and the caller still
                // gets the parsed object after the logout.
                default:
                    return json;
            }
        } finally {
            value.close();
        }
    }
}
