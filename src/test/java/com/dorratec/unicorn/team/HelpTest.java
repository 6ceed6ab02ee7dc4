/*
 * Opens the platform help list from the mine tab, waits for its texts and checks that a text of
 * another kind is absent. Tapping one text must start WebActivity with that text's page address in
 * the url extra.
 */
package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.team.HelpActivity;
import com.dorratec.unicorn.wallet.MineTabTest;

import org.junit.Test;

/** J35: the help texts of one kind, each opening its page. */
public class HelpTest extends MineTabTest {

    @Test
    public void platformHelpListsItsTextsAndOpensOne() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        HelpActivity help = entry(main, "平台说明", HelpActivity.class);
        waitUntil("the platform texts", () -> shows(help.getWindow().getDecorView(), "如何领取优惠券")
                && shows(help.getWindow().getDecorView(), "如何提现"));
        assertFalse(shows(help.getWindow().getDecorView(), "如何成为区域代理"));

        tap(help.getWindow().getDecorView(), "如何提现");
        // The tap's intent is only recorded, not launched, so the test checks its target class and
        // url extra instead of a web page.
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://help.app-host.example/help/3.html", page.getStringExtra("url"));
    }
}
