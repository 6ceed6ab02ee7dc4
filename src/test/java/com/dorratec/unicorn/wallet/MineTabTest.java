package com.dorratec.unicorn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;

import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * Base of the jobs that start on the mine tab: the app open there with a member signed in, and
 * the screens it starts followed as the user taps through.
 */
public abstract class MineTabTest extends JobTest {

    /** Opens the mine tab, signs the member in and waits until the tab shows the member's info and menus. */
    protected static MainActivity mineTab(String account, String password) throws IOException {
        User.phone = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        waitUntil("the mine tab", () -> main.findViewById(R.id.recycle_order) != null);
        signIn(account, password);
        RecyclerView orders = main.findViewById(R.id.recycle_order);
        waitUntil("the member's info and menus", () -> User.phone != null
                && orders.getAdapter() != null && orders.getChildCount() > 0);
        return main;
    }

    /** The activity that from started last, built as Android would start it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the mine tab's wallet menu entry with this name and follows to the screen it starts. */
    protected static <T extends Activity> T entry(MainActivity main, String name, Class<T> type) {
        tap(main.findViewById(R.id.recycle_wallet), name);
        return started(main, type);
    }

    /** Taps the view with this id and follows to the screen it starts. */
    protected static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
        View view = from.findViewById(id);
        view.performClick();
        return started(from, type);
    }

    /**
     * Asks the server, as the withdraw screen does, to pay amount out to the signed-in member's
     * Alipay account with the SMS code sent to phone and this pay password; gives its message.
     */
    protected String withdraw(String phone, String card, String amount, String payPassword) throws IOException {
        ParameterFactory sms = new ParameterFactory(User.session, "WithdrawSMSSend");
        assertTrue(Api.getApiService().doPost(sms.getParamMap()).execute().body().isSuccess());
        ParameterFactory factory = new ParameterFactory(User.session, "ExtractApply");
        factory.putParam("card", card);
        factory.putParam("amount", amount);
        factory.putParam("code", backend.smsCode(phone));
        factory.putParam("payPassword", payPassword);
        ResultJson answer = Api.getApiService().doPostApp(factory.getParamMap()).execute().body();
        return answer.getMsg();
    }
}
