/*
 * Opens monthly income from the wallet and checks the list's shape. Position 0 is a year header
 * whose text equals the total bar, and month rows follow. It then opens the first two distinct
 * months listed after the header. openMonth checks that each detail bar shows the money its list
 * row showed and that every item there is dated in that month.
 */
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        // The newest year may be this year or the one before. The total needs exactly two
        // decimals, so for a year Y the header reads like Y年（总收入￥12.50）.
        assertTrue(header, header.matches("(" + year + "|" + (year - 1) + ")年（总收入￥\\d+\\.\\d\\d）"));
        assertEquals(header, ((TextView) income.findViewById(R.id.tv_totalMoney)).getText().toString());
        TextView month = list.getChildAt(1).findViewById(R.id.tv_title);
        // Position 1 must already be a month row: a month of one or two digits followed by 月收入.
        assertTrue(month.getText().toString(), month.getText().toString().matches("\\d{1,2}月收入"));

        // the first two months, each with its own items and the total the list shows
        List<String> rows = rows(list);
        Set<String> months = new HashSet<>();
        // The loop stops once two distinct months have been opened. The list must hold at least
        // two month rows, or get(i) runs past its end.
        for (int i = 1; months.size() < 2; i++) {
            if (rows.get(i).matches("\\d{1,2}月收入\\|.*")) {
                // openMonth returns the Y-MM- prefix, so opening the same month twice adds nothing
                // to the set and the loop goes on.
                months.add(openMonth(income, list, i, rows.get(i).split("\\|")[1]));
            }
        }
    }

    /** Opens the month at this position; checks its bar shows the money and its items lie in it; the month. */
    private static String openMonth(MonthlyIncomeActivity income, RecyclerView list, int position, String money) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so the
        // row must be on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        MonthlyIncomeDetailActivity detail = started(income, MonthlyIncomeDetailActivity.class);
        TextView bar = detail.findViewById(R.id.tv_totalMoney);
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        // The detail bar must end with the same money the list row showed, and at least one item
        // must be loaded.
        waitUntil("the month's items", () -> bar.getText().toString().endsWith("（总收入" + money + "）")
                && items.getAdapter().getItemCount() > 0);
        Matcher m = Pattern.compile("(\\d{4})年(\\d{1,2})月").matcher(bar.getText());
        assertTrue(bar.getText().toString(), m.find());
        // Year and month come from the bar and the month is zero-padded. For month 3 of year Y the
        // prefix is Y-03-, which every item row must contain.
        String month = String.format("%s-%02d-", m.group(1), Integer.parseInt(m.group(2)));
        for (String item : rows(items)) {
            assertTrue(month + " " + item, item.contains(month));
        }
        return month;
    }
}
