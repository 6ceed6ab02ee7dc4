/*
 * Exercises the search entry screen. A typed query and a tapped hot word both start the goods
 * search, each with its own search type, and each query is recorded in a history list that can be
 * pruned. Pausing and resuming the same controller brings the test back to the screen, after which
 * the history is read. The test ends by checking that a blank query starts nothing.
 */
package com.dorratec.unicorn.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.coupon.SearchClassesActivity;
import com.dorratec.unicorn.activity.coupon.SearchGoodsActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J26: the search entry, its hot words and its history. */
public class SearchClassesTest extends JobTest {

    @Test
    public void searchesTypedAndHotWordsAndKeepsTheirHistory() {
        ActivityController<SearchClassesActivity> controller = Robolectric.buildActivity(SearchClassesActivity.class).setup();
        SearchClassesActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();

        EditText box = activity.findViewById(R.id.action_search);
        box.setText("手机壳");
        // onEditorAction with IME_ACTION_SEARCH takes the same path as the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("手机壳", search.getStringExtra("search_key"));
        assertEquals(1, search.getIntExtra("search_type", 0));

        // The platform chip is tapped first and changes the search type, so the hot word that
        // follows is sent with type 2 instead of 1.
        tap(root, "拼多多");
        tap(root, "AirPods");
        search = shadowOf(activity).getNextStartedActivity();
        assertEquals("AirPods", search.getStringExtra("search_key"));
        assertEquals(2, search.getIntExtra("search_type", 0));

        // back from the results: the history lists both, newest first
        controller.pause().resume();
        RecyclerView history = activity.findViewById(R.id.rv_history);
        waitUntil("the history", () -> shows(root, "手机壳"));
        // The newest entry comes first: the hot word was searched after the typed query.
        assertEquals(Arrays.asList("AirPods|", "手机壳|"), rows(history));

        // Position 1 is the older entry; findViewByPosition returns null if that row is not laid
        // out.
        View row = history.getLayoutManager().findViewByPosition(1);
        row.findViewById(R.id.iv_delete).performClick();
        assertEquals(Arrays.asList("AirPods|"), rows(history));
        waitUntil("the deleted entry gone", () -> !shows(root, "手机壳"));

        // a blank search is refused
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // getNextStartedActivity returns null when nothing was started, so a blank query must
        // start no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
    }
}
