package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.team.BusinessTeamActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J33: a city agent's district agents, then one district's business team. */
public class BusinessTeamTest extends JobTest {

    @Test
    public void countsTheDistrictsAndDrillsIntoOne() throws Exception {
        signIn("13800000001", "123456");
        // as the mine tab opens it for a city agent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessTeamActivity.class)
                .putExtra("type", 1).putExtra("regionId", 0).putExtra("isFirst", true);
        BusinessTeamActivity city = Robolectric.buildActivity(BusinessTeamActivity.class, intent).setup().get();
        TextView total = city.findViewById(R.id.tv_total);
        RecyclerView districts = city.findViewById(R.id.recyclerView);
        waitUntil("the districts", () -> "区县代理\n1/2".equals(total.getText().toString()));
        assertEquals("区域会员\n 12", ((TextView) city.findViewById(R.id.tv_local_total)).getText().toString());
        assertEquals("合伙人\n 3", ((TextView) city.findViewById(R.id.tv_partner_total)).getText().toString());
        List<String> rows = rows(districts);
        assertEquals(3, rows.size());
        int west = 0;
        while (!rows.get(west).contains("西湖区")) {
            west++;
        }
        assertTrue(rows.get(west), rows.get(west).startsWith("李四|"));

        waitUntil("the districts on screen", () -> districts.getChildCount() == 3);
        districts.findViewHolderForAdapterPosition(west).itemView.performClick();
        Intent next = shadowOf(city).getNextStartedActivity();
        BusinessTeamActivity district = Robolectric.buildActivity(BusinessTeamActivity.class, next).setup().get();
        TextView partners = district.findViewById(R.id.tv_total);
        waitUntil("the district's team", () -> "合伙人\n3".equals(partners.getText().toString()));
        assertEquals(5, rows((RecyclerView) district.findViewById(R.id.recyclerView)).size());

        // a region outside the agent's own is refused
        Intent other = new Intent(RuntimeEnvironment.getApplication(), BusinessTeamActivity.class)
                .putExtra("type", 2).putExtra("regionId", 440106);
        Robolectric.buildActivity(BusinessTeamActivity.class, other).setup();
        waitUntil("the refusal", () -> "不在您的代理区域内".equals(ShadowToast.getTextOfLatestToast()));
    }
}
