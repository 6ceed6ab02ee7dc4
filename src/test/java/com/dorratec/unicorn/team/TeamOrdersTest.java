/*
 * Opens the team screen with a generation depth and filters it to the first generation. It then
 * opens one member's orders and checks that switching order tabs quickly still leaves the settled
 * tab's rows and share amounts. Every check waits on the counts and texts the screens show once
 * their server replies arrive.
 */
package com.dorratec.unicorn.team;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.team.ChildOrderActivity;
import com.dorratec.unicorn.activity.team.MyTeamDActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J30: my team by generation, and a member's orders with my estimated share. */
public class TeamOrdersTest extends JobTest {

    @Test
    public void listsTheTeamByGenerationAndAMembersOrders() throws Exception {
        signIn("13800000001", "123456");
        // as the mine tab opens it, with the deepest generation from the system settings
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTeamDActivity.class).putExtra("maxGrade", 3);
        MyTeamDActivity team = Robolectric.buildActivity(MyTeamDActivity.class, intent).setup().get();
        TextView total = team.findViewById(R.id.tv_total);
        RecyclerView members = team.findViewById(R.id.recyclerView);
        // The total line counts 14 members while the list holds 10 rows, so both are checked.
        waitUntil("the team", () -> "共14人（用券人数：8人）".equals(total.getText().toString())
                && members.getAdapter().getItemCount() == 10);

        ((Spinner) team.findViewById(R.id.spinner)).setSelection(1);
        waitUntil("the first generation", () -> "共4人（用券人数：3人）".equals(total.getText().toString())
                && members.getAdapter().getItemCount() == 4);
        List<String> rows = rows(members);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.startsWith("李四|")));

        // The assertion above proves the member is listed, so this search ends inside the list.
        int li = 0;
        while (!rows.get(li).startsWith("李四|")) {
            li++;
        }
        // Copied into an effectively final local for the lambdas below.
        int at = li;
        // Scrolling first makes the row bound, so its view holder can be looked up.
        members.scrollToPosition(at);
        waitUntil("李四 on screen", () -> members.findViewHolderForAdapterPosition(at) != null);
        members.findViewHolderForAdapterPosition(at).itemView.performClick();
        Intent orders = shadowOf(team).getNextStartedActivity();
        assertEquals(ChildOrderActivity.class.getName(), orders.getComponent().getClassName());

        ChildOrderActivity child = Robolectric.buildActivity(ChildOrderActivity.class, orders).setup().get();
        assertEquals("李四的订单", child.getSupportActionBar().getTitle().toString());
        RecyclerView list = child.findViewById(R.id.recyclerView);
        waitUntil("all of 李四's orders", () -> list.getAdapter().getItemCount() == 4);

        TabLayout tabs = child.findViewById(R.id.tabLayout);
        // the paid tab's page is still on its way when the settled tab is chosen
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        SwipeRefreshLayout refresh = child.findViewById(R.id.swipeRefresh);
        waitUntil("the settled orders", () -> list.getAdapter().getItemCount() == 2 && !refresh.isRefreshing());
        // A short real pause and a looper idle give a late reply for tab 1 the chance to land, so
        // the rows read below show whether it replaced the settled ones.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        List<String> settled = rows(list);
        // one generation above the buyer earns 20% of the commission: 10 and 5 yuan
        assertTrue(settled.toString(), settled.stream().allMatch(row -> row.contains("已结算")));
        // Both amounts are searched in the joined text, so the order of the rows does not matter.
        assertTrue(settled.toString(), String.join("", settled).contains("￥2.00")
                && String.join("", settled).contains("￥1.00"));
    }
}
