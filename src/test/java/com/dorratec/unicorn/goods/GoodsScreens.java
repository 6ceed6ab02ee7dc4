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
        Intent[] found = new Intent[1];
        waitUntil("a screen to start", () -> (found[0] = nextScreen(from)) != null);
        assertNotNull(found[0].toString(), found[0].getComponent());
        assertEquals(type.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /** The next started intent, leaving out the system's permission questions; null when none. */
    static Intent nextScreen(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Waits for a list to show rows and taps its first. */
    static void tapFirstRow(RecyclerView list) {
        waitUntil("the list rows", () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
    }

    /** Taps the item of a grid that shows the text. */
    static void tapItem(AdapterView<?> grid, String text) {
        View view = find(grid, text);
        assertNotNull("no shown text " + text, view);
        while (view.getParent() != grid) {
            view = (View) view.getParent();
        }
        int position = grid.getPositionForView(view);
        grid.performItemClick(view, position, grid.getItemIdAtPosition(position));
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
