/*
 * Checks the paid member-rank upgrade reached from the mine tab: the spinner's three grades, the
 * refusal of a grade already held, the upgrade dialog, and that an unpaid order leaves the grade
 * as it was. buyPartner drives the screen up to the confirm click, reading the private mList by
 * reflection to know the fees have loaded. The other test fails the fee-list request and checks
 * that the upgrade button stays unclickable.
 */
package com.dorratec.unicorn.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.widget.Spinner;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.user.MemberRankDActivity;
import com.dorratec.unicorn.server.Member;
import com.dorratec.unicorn.wallet.MineTabTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J19: member rank and the paid upgrade (MemberRankDActivity, the one the mine tab opens). Alipay
 * answers unpaid on this host, so the rank must stay.
 */
public class MemberRankTest extends MineTabTest {

    /** 李四 (代理商) opens the rank screen from the mine tab, picks 合伙人 and confirms its fee. */
    private MemberRankDActivity buyPartner() throws Exception {
        MainActivity main = mineTab("13800000002", "123456");
        MemberRankDActivity activity = entry(main, "会员等级", MemberRankDActivity.class);
        Spinner spinner = activity.findViewById(R.id.spinner);
        Field fees = MemberRankDActivity.class.getDeclaredField("mList");
        fees.setAccessible(true);
        // The spinner can fill before the fee list arrives, so the wait also needs mList to be
        // non-empty; selecting earlier could run before any fee is known.
        waitUntil("the grades and their fees", () -> spinner.getCount() == 3 && !((List<?>) get(fees, activity)).isEmpty());

        // Position 1 is a grade this account already holds, so the screen answers with the
        // already-joined toast instead of offering the upgrade.
        spinner.setSelection(1);
        waitUntil("the rank already paid", () -> "已加盟过该等级".equals(ShadowToast.getTextOfLatestToast()));
        spinner.setSelection(2);
        // setSelection only posts the change, so the wait makes sure position 2 is selected before
        // the upgrade button is clicked.
        waitUntil("the selection", () -> spinner.getSelectedItemPosition() == 2);
        activity.findViewById(R.id.btn_upgrade).performClick();
        waitUntil("the upgrade dialog", () -> activity.getFragmentManager().findFragmentByTag("MemberUpgradeDialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("MemberUpgradeDialog");
        // The confirm button lives in the dialog's own view tree, not in the activity's.
        dialog.getDialog().findViewById(R.id.btn_confirm).performClick();
        return activity;
    }

    /**
     * Wraps Field.get so it can be called inside a lambda; an access failure is turned into an
     * AssertionError.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aRankPickedWithoutItsFeeOffersNoUpgrade() throws Exception {
        // With the fee list answering 500, the grades still load but no fee is known for any of
        // them.
        backend.answerStatus("AgentFeeList", 500);
        MainActivity main = mineTab("13800000002", "123456");
        MemberRankDActivity activity = entry(main, "会员等级", MemberRankDActivity.class);
        Spinner spinner = activity.findViewById(R.id.spinner);
        waitUntil("the grades", () -> spinner.getCount() == 3);
        spinner.setSelection(2);
        // Runs the main looper for one simulated second, so any posted reaction to the selection
        // has happened before the assert.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Fails if the screen finished or if the upgrade button became clickable.
        assertFalse(activity.isFinishing() || activity.findViewById(R.id.btn_upgrade).isClickable());
    }

    @Test
    public void unpaidUpgradeLeavesTheRank() throws Exception {
        buyPartner();
        Member member = backend.state().member("13800000002");
        // The payment reports failure on this host, yet a fee order was recorded and the grade
        // stays at 1.
        waitUntil("the payment answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(backend.state().lastFeeOrder("13800000002"));
        assertEquals(1, member.getGrade());
    }
}
