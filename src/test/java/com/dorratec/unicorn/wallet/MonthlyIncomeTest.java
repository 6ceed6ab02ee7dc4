package com.dorratec.unicorn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorratec.unicorn.R;
import com.dorratec.unicorn.activity.MainActivity;
import com.dorratec.unicorn.activity.wallet.MonthlyIncomeActivity;
import com.dorratec.unicorn.activity.wallet.MonthlyIncomeDetailActivity;
import com.dorratec.unicorn.activity.wallet.MyWalletActivity;

import java.util.Calendar;

import org.junit.Test;

/** J44: income by year and month from the wallet, and a month's detail. */
public class MonthlyIncomeTest extends MineTabTest {

    @Test
    public void incomeShowsYearsWithTheirMonthsAndOpensAMonth() throws Exception {
        MainActivity main = mineTab("13800000001", "123456");
        MyWalletActivity wallet = tap(main, R.id.action_wallet, MyWalletActivity.class);
        MonthlyIncomeActivity income = tap(wallet, R.id.action_monthly_income, MonthlyIncomeActivity.class);
        RecyclerView list = income.findViewById(R.id.recyclerView);
        waitUntil("the income list", () -> list.isShown() && list.getChildCount() > 1);

        // newest year first, its total on the bar, then its months newest first
        String header = ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(header, header.matches("(" + year + "|" + (year - 1) + ")年（总收入￥\\d+\\.\\d\\d）"));
        assertEquals(header, ((TextView) income.findViewById(R.id.tv_totalMoney)).getText().toString());
        TextView month = list.getChildAt(1).findViewById(R.id.tv_title);
        assertTrue(month.getText().toString(), month.getText().toString().matches("\\d{1,2}月收入"));

        tap(list, month.getText().toString());
        started(income, MonthlyIncomeDetailActivity.class);
    }
}
