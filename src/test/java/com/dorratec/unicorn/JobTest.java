package com.dorratec.unicorn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;
import com.dorratec.unicorn.server.Backend;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: each test gets the backend stand-in afresh from its data files, and waits
 * for the app's network answers by running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected Backend backend;

    @Before
    public void startBackend() {
        Backend.start().stop();
        backend = Backend.start();
        // the log-in state is static and would outlive the test that signed in
        User.isLogin = false;
        User.session = "";
    }

    /**
     * Signs a seeded member in with account and password (Login2), ending as the app's log-in
     * screens end: the session in User and the refresh broadcast that the mine tab acts on.
     */
    protected static void signIn(String account, String password) throws IOException {
        ParameterFactory factory = new ParameterFactory("Login2");
        factory.putParam("account", account);
        factory.putParam("password", password);
        factory.putParam("type", 0);
        factory.putParam("client", 5);
        ResultJson answer = Api.getApiService().doPost(factory.getParamMap()).execute().body();
        assertTrue(answer.getMsg(), answer.isSuccess());
        User.session = answer.getData();
        User.account = account;
        User.isLogin = true;
        User.sendRefreshUserBroadcast(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDownGlide() {
        Glide.tearDown();
    }

    /**
     * The in-app broadcasts' manager is a static that outlives the test, as Robolectric's fresh
     * application does not; screens of earlier tests, never destroyed, would still hear them.
     */
    @After
    public void forgetLocalReceivers() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Whether a shown TextView under root has exactly this text. */
    protected static boolean shows(View root, String text) {
        if (!root.isShown()) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the shown TextView with exactly this text, or the nearest ancestor that takes taps. */
    protected static void tap(View root, String text) {
        View v = find(root, text);
        assertTrue("no \"" + text + "\" shown", v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
    }

    private static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row of a list as the adapter binds them, one string per row. */
    @SuppressWarnings("unchecked")
    protected static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder text = new StringBuilder();
            texts(holder.itemView, text);
            out.add(text.toString());
        }
        return out;
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper until the condition holds, failing after 15 seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.nanoTime() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
