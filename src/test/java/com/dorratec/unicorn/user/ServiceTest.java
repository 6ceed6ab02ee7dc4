/*
 * Opens customer service from the mine tab's menu and checks the service screen built from the
 * started Intent. That screen must show the member's nickname, user number and the IM app key. The
 * key is a static field, MyConfig.IM_APP_KEY, which is read directly. The test waits until that
 * field holds the expected key before tapping the row.
 */
package com.dorratec.unicorn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.activity.MainActivity;
import com.m7.imkfsdk.MyCustomerServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J47: customer service from the mine tab's menu, with the member and the server's IM key. */
public class ServiceTest extends JobTest {

    @Test
    public void customerServiceMenuOpensTheServiceScreenForTheMember() throws Exception {
        signIn("13800000001", "123456");
        MainActivity activity = MineTest.openMineTab();
        View root = activity.getWindow().getDecorView();
        waitUntil("the service menu", () -> shows(root, "联系客服"));
        // the IM key comes with the mine tab's loads
        waitUntil("the IM key", () -> "im-app-key-0001".equals(com.dorratec.unicorn.global.MyConfig.IM_APP_KEY));
        MineTest.tapRow(root, "联系客服");
        Intent intent = MineTest.next(activity);
        assertEquals(MyCustomerServiceActivity.class.getName(), intent.getComponent().getClassName());

        // The service screen is built from the exact Intent the tab started, so its three lines
        // are checked against what that start gave it.
        Activity service = Robolectric.buildActivity(MyCustomerServiceActivity.class, intent).setup().get();
        View screen = service.getWindow().getDecorView();
        assertTrue(shows(screen, "昵称：张三"));
        assertTrue(shows(screen, "用户编号：100001"));
        assertTrue(shows(screen, "AppKey：im-app-key-0001"));
    }
}
