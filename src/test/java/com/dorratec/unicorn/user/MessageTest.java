/*
 * Signs a member in, opens the message list from the mine tab, checks that only that member's
 * messages are listed, then follows one row to its content screen. Each screen is built from the
 * Intent the previous screen started, which MineTest.next takes from the queue. So the content
 * screen gets whatever extras the list put in that Intent. A last content screen is built with
 * only a foreign message id, and the refusal is read from the latest toast.
 */
package com.dorratec.unicorn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.user.MessageActivity;
import com.dorratec.unicorn.activity.user.MessageContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J17: the message list from the mine tab and a message's content. */
public class MessageTest extends JobTest {

    @Test
    public void messageListShowsTheMembersMessagesAndOpensOne() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = MineTest.openMineTab();
        // The message entry is tapped only once the profile text is shown, so the tab has the
        // signed-in member before the list opens.
        waitUntil("the profile", () -> shows(main.getWindow().getDecorView(), "张三"));
        main.findViewById(R.id.tv_message).performClick();
        Intent open = MineTest.next(main);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        // The list is built from the very Intent the tab started, not a fresh one, so any extras
        // it carries reach the list screen.
        Activity list = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        View root = list.getWindow().getDecorView();
        waitUntil("the messages", () -> shows(root, "佣金到账提醒"));
        assertTrue(shows(root, "系统升级公告：新版本已发布，欢迎更新体验"));
        // another member's message is not listed
        assertFalse(shows(root, "欢迎加入"));

        MineTest.tapRow(root, "佣金到账提醒");
        Intent content = MineTest.next(list);
        assertEquals(MessageContentActivity.class.getName(), content.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(MessageContentActivity.class, content).setup().get();
        waitUntil("the content", () -> shows(detail.getWindow().getDecorView(), "[收益消息]您的好友李四下单成功，预估佣金12.50元。"));

        // another member's message cannot be opened by its id
        Robolectric.buildActivity(MessageContentActivity.class, new Intent().putExtra("gid", "3")).setup();
        waitUntil("the refusal", () -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
