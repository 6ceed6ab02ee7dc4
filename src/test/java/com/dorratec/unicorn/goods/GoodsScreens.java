package com.dorratec.unicorn.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.api.Api;
import com.dorratec.unicorn.api.ParameterFactory;
import com.dorratec.unicorn.api.ResultJson;
import com.dorratec.unicorn.global.User;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the goods tests share: moving between screens as the app starts them, and tapping shown texts. */
abstract class GoodsScreens extends JobTest {

    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The app started with the tab of that navigation id selected, its fragment's view returned. */
    static View tab(MainActivity activity, int navigationId) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(navigationId);
        waitUntil("the tab", () -> activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /** The activity that from started next, built from its intent as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The intent of the activity that from started next, which must be of that type. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent;
        do {
            waitUntil("a screen to start", () -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
            // the system's permission question is no screen of the app
        } while (PERMISSIONS.equals(intent.getAction()));
        assertNotNull(intent.toString(), intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for a list to show rows and taps its first. */
    static void tapFirstRow(RecyclerView list) {
        waitUntil("the list rows", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
    }

    /** Taps the shown text (or the row or item holding it). */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no shown text " + text, view);
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) parent;
        }
        view.performClick();
    }

    /** The first shown TextView under root whose text contains text. */
    static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text on the clipboard, "" when none. */
    static String clipboard() {
        ClipboardManager manager = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        return clip == null ? "" : String.valueOf(clip.getItemAt(0).getText());
    }

    /** The signed-in member's records of a type (2 opened, 3 bought, 4 shared) as the server holds them. */
    static String records(int type) throws IOException {
        ParameterFactory factory = new ParameterFactory(User.session, "CollectList");
        factory.putParam("pageSize", 50);
        factory.putParam("currentPage", 1);
        factory.putParam("type", type);
        ResultJson answer = Api.getApiService().doPostCollect(factory.getParamMap()).execute().body();
        return answer.getDataJson();
    }
}
