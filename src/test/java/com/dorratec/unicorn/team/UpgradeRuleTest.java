/*
 * Reaches the business screen from the mine tab's business menu and tries two upgrade entries
 * through their rule screen. open clicks an entry, builds UpgradeRuleActivity from the recorded
 * intent and waits for a loaded rule text. apply ticks the checkbox, clicks apply, checks the
 * confirmation message and confirms. The manager entry is refused with the number of referrals
 * still needed, and its screen stays open. The director entry is accepted and its screen finishes.
 * Pausing and resuming the business screen must then disable only the director entry.
 */
package com.dorratec.unicorn.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorratec.unicorn.JobTest;
import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.team.BusinessActivity;
import com.dorratec.unicorn.activity.team.UpgradeRuleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J32: the upgrade rule of a business entry, and applying by it. */
public class UpgradeRuleTest extends JobTest {

    @Test
    public void showsTheRuleAndAppliesOnlyWhenTheTeamIsBigEnough() throws Exception {
        signIn("13800000002", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_mine);
        View mine = main.getWindow().getDecorView();
        waitUntil("the mine menus", () -> shows(mine, "业务信息"));
        tap(mine, "业务信息");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), intent.getComponent().getClassName());

        // The controller is kept so the business screen's lifecycle can be driven again after the
        // application.
        ActivityController<BusinessActivity> controller = Robolectric.buildActivity(BusinessActivity.class, intent).setup();
        BusinessActivity business = controller.get();
        Button manager = business.findViewById(R.id.btn_apply_4);
        Button director = business.findViewById(R.id.btn_apply_3);
        waitUntil("the business entries", () -> "申请经理".equals(manager.getText().toString()));

        // 李四 has six direct referrals: too few for a manager
        UpgradeRuleActivity rule = open(business, manager);
        assertTrue(((TextView) rule.findViewById(R.id.tv_hint)).getText().toString().contains("申请需直推10名会员"));
        assertTrue(((TextView) rule.findViewById(R.id.tv_rule)).getText().toString().startsWith("经理："));
        apply(rule);
        // The rule asks for 10 direct referrals and the member has 6, so 10 − 6 = 4 is the number
        // the refusal toast must name.
        waitUntil("the refusal", () -> "您还需直推4名会员才能申请".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rule.isFinishing());

        // enough for a director
        UpgradeRuleActivity director2 = open(business, director);
        apply(director2);
        waitUntil("the application", () -> director2.isFinishing());
        assertEquals("已提交申请，请等待审核", ShadowToast.getTextOfLatestToast());
        // Pause then resume runs the screen's resume step again, after which the director entry
        // must turn disabled while the manager entry stays enabled.
        controller.pause().resume();
        waitUntil("the director entry waiting", () -> !director.isEnabled());
        assertTrue(manager.isEnabled());
    }

    private static UpgradeRuleActivity open(Activity business, Button entry) {
        entry.performClick();
        Intent intent = shadowOf(business).getNextStartedActivity();
        assertEquals(UpgradeRuleActivity.class.getName(), intent.getComponent().getClassName());
        UpgradeRuleActivity rule = Robolectric.buildActivity(UpgradeRuleActivity.class, intent).setup().get();
        TextView text = rule.findViewById(R.id.tv_rule);
        // An empty text or the placeholder means the rule has not loaded yet, so the wait holds
        // until the server's text replaces both.
        waitUntil("the rule", () -> text.getText().length() > 0 && !"暂无".contentEquals(text.getText()));
        return rule;
    }

    private static void apply(UpgradeRuleActivity rule) {
        rule.findViewById(R.id.checkbox).performClick();
        rule.findViewById(R.id.btn_apply).performClick();
        // The latest dialog must also be showing, so a dialog dismissed by an earlier apply call
        // cannot satisfy the wait.
        waitUntil("the confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确认要申请吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
