/*
 * Signs in through the mine tab, opens the wallet and checks that it shows the balance 356.80,
 * then checks that each of its four actions starts the matching screen.
 */
package com.dorratec.unicorn.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.wallet.BindAlipayActivity;
import com.dorratec.unicorn.activity.wallet.FundDetailsActivity;
import com.dorratec.unicorn.activity.wallet.MonthlyIncomeActivity;
import com.dorratec.unicorn.activity.wallet.MyWalletActivity;
import com.dorratec.unicorn.activity.wallet.WithdrawActivity;

import org.junit.Test;

/** J40: my wallet, opened from the mine tab. */
public class MyWalletTest extends MineTabTest {

    @Test
    public void walletShowsTheBalanceAndOpensItsScreens() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        MyWalletActivity wallet = tap(main, R.id.action_wallet, MyWalletActivity.class);
        assertEquals("356.80", ((TextView) wallet.findViewById(R.id.tv_amount)).getText().toString());

        // The two arrays are parallel: the action at index i must start the screen at index i, so
        // reordering one without the other breaks the test.
        int[] actions = {R.id.action_withdraw, R.id.action_fund_details, R.id.action_monthly_income, R.id.action_alipay};
        Class<?>[] screens = {WithdrawActivity.class, FundDetailsActivity.class, MonthlyIncomeActivity.class,
                BindAlipayActivity.class};
        for (int i = 0; i < actions.length; i++) {
            wallet.findViewById(actions[i]).performClick();
            // getNextStartedActivity takes the oldest recorded intent off Robolectric's queue, so
            // each pass reads the intent its own click started.
            assertEquals(screens[i].getName(),
                    shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
