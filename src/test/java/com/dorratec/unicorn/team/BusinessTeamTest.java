/*
 * Signs in through the mine tab, opens the business-team entry and checks the city view. That view
 * shows the occupied and vacant district count in the total, the member and partner totals, and
 * three district rows, one of them headed by the named agent. The test then clicks that district's
 * row and expects a second BusinessTeamActivity to list five team members.
 */
package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.team.BusinessTeamActivity;
import com.dorratec.unicorn.wallet.MineTabTest;

import java.util.List;

import org.junit.Test;

/** J33: an agent's business team from the mine tab: the districts of the city, then one district's team. */
public class BusinessTeamTest extends MineTabTest {

    @Test
    public void countsTheDistrictsAndDrillsIntoOne() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        BusinessTeamActivity city = entry(main, "业务团队", BusinessTeamActivity.class);
        TextView total = city.findViewById(R.id.tv_total);
        RecyclerView districts = city.findViewById(R.id.recyclerView);
        // one district has its agent, two are vacant
        waitUntil("the districts", () -> total.getText().toString().endsWith("1/2"));
        assertEquals("区域会员\n 12", ((TextView) city.findViewById(R.id.tv_local_total)).getText().toString());
        assertEquals("合伙人\n 3", ((TextView) city.findViewById(R.id.tv_partner_total)).getText().toString());
        List<String> rows = rows(districts);
        assertEquals(3, rows.size());
        // The row order is not asserted, so the named district's row is found by scanning. If no
        // row contains it, get throws IndexOutOfBoundsException and the test fails there.
        int west = 0;
        while (!rows.get(west).contains("西湖区")) {
            west++;
        }
        assertTrue(rows.get(west), rows.get(west).startsWith("李四|"));

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // click waits until all three rows are attached as children.
        waitUntil("the districts on screen", () -> districts.getChildCount() == 3);
        districts.findViewHolderForAdapterPosition(west).itemView.performClick();
        BusinessTeamActivity district = started(city, BusinessTeamActivity.class);
        RecyclerView team = district.findViewById(R.id.recyclerView);
        waitUntil("the district's team", () -> team.getAdapter() != null && team.getAdapter().getItemCount() == 5);
    }
}
