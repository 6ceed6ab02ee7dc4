/*
 * Makes a withdrawal through MineTabTest.withdraw, then opens fund details from the mine tab. It
 * checks the current month's header and that the withdrawal is listed as an outgoing amount with
 * two decimals.
 */
package com.dorratec.unicorn.wallet;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.wallet.FundDetailsActivity;

import java.util.Calendar;

import org.junit.Test;

/** J45: this month's fund movements from the mine tab. */
public class FundDetailsTest extends MineTabTest {

    @Test
    public void thisMonthShowsAWithdrawalJustMade() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        assertEquals("提现申请成功", withdraw("13800000001", "zhangsan@example.com", "6.8", "135790"));

        FundDetailsActivity details = tap(main, R.id.action_funds_details, FundDetailsActivity.class);
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so 1 is added. In March get(MONTH) is 2, and the header is
        // expected to end in 3月.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) details.findViewById(R.id.tv_month)).getText().toString());
        waitUntil("the withdrawal among the movements", () -> shows(details.getWindow().getDecorView(), "提现到支付宝")
                && shows(details.getWindow().getDecorView(), "-6.80"));
    }
}
