package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.activity.coupon.WebActivity;
import com.dorratec.unicorn.activity.team.HelpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J35: the help texts of one kind, each opening its page. */
public class HelpTest extends JobTest {

    @Test
    public void platformHelpListsItsTextsAndOpensOne() throws Exception {
        signIn("13800000001", "123456");
        Intent intent = new Intent().putExtra("title", "平台说明").putExtra("type", 0);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                intent.setClassName("com.dorratec.unicorn", HelpActivity.class.getName())).setup().get();
        waitUntil("the platform texts", () -> shows(help.getWindow().getDecorView(), "如何领取优惠券")
                && shows(help.getWindow().getDecorView(), "如何提现"));
        assertFalse(shows(help.getWindow().getDecorView(), "如何成为区域代理"));

        tap(help.getWindow().getDecorView(), "如何提现");
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://help.app-host.example/help/3.html", page.getStringExtra("url"));
    }
}
