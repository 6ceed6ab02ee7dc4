package com.dorratec.unicorn.server;

import com.google.gson.reflect.TypeToken;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wallet commands of the backend stand-in: Alipay accounts, withdrawals from the balance, the pay
 * password (each confirmed by an SMS code to the member's phone), income by year and month and
 * fund movements by month, computed from the orders of {@link TeamCommands}. Seeded from team.json.
 */
class WalletCommands {

    /** A bound account; type 2 is Alipay. */
    static class Card {
        String member;
        String name;
        String card;
        int type;
    }

    /** A withdrawal; state 1 under review, 2 paid out. */
    static class Withdrawal {
        String member;
        String card;
        double amount;
        double daysAgo;
        int state;
        transient long time;
    }

    /** One fund movement of a member. */
    private static class Movement {
        final String remark;
        final double value;
        final long time;

        Movement(String remark, double value, long time) {
            this.remark = remark;
            this.value = value;
            this.time = time;
        }
    }

    private final TeamCommands team;
    private final List<Card> cards;
    private final List<Withdrawal> withdrawals;

    private WalletCommands(Backend b, TeamCommands team) {
        this.team = team;
        cards = b.gson.fromJson(team.data.get("cards"), new TypeToken<ArrayList<Card>>() {
        }.getType());
        withdrawals = b.gson.fromJson(team.data.get("withdrawals"), new TypeToken<ArrayList<Withdrawal>>() {
        }.getType());
        for (Withdrawal w : withdrawals) {
            w.time = team.ago(w.daysAgo);
        }
    }

    static void register(Backend b, TeamCommands team) {
        WalletCommands w = new WalletCommands(b, team);
        b.command("GetCard_list", true, w::cardList);
        b.command("SetAliPayAccountSMSSend", true, r -> sendCode(r, "alipay"));
        b.command("AddCard", true, w::addCard);
        b.command("Delcard", true, w::delCard);
        b.command("WithdrawSMSSend", true, r -> sendCode(r, "withdraw"));
        b.command("ExtractApply", true, w::extractApply);
        b.command("ExtractList", true, w::extractList);
        b.command("SetPayPasswordSMSSend", true, r -> sendCode(r, "paypwd"));
        b.command("SetPayPasswordSMSComplete", true, WalletCommands::payPassword);
        b.command("IncomeStatistic", true, w::incomeStatistic);
        b.command("IncomeStatisticDetail", true, w::incomeStatisticDetail);
        b.command("FundDetails", true, w::fundDetails);
    }

    /** Sends a code for this purpose to the member's bound phone. */
    private static Reply sendCode(Request r, String purpose) {
        if (r.member.phone == null || r.member.phone.isEmpty()) {
            return Reply.fail("请先绑定手机号码");
        }
        r.state.sms.send(r.member.phone, purpose);
        return Reply.ok(null, "短信已发送成功");
    }

    /** Null when the code sent to the member's phone for this purpose is right, else the message. */
    private static String wrongCode(Request r, String purpose) {
        return r.member.phone == null ? "请先绑定手机号码" : r.state.sms.check(r.member.phone, purpose, r.str("code"));
    }

    private Card card(Member m, String card) {
        for (Card c : cards) {
            if (c.member.equals(m.number) && c.card.equals(card)) {
                return c;
            }
        }
        return null;
    }

    private Reply cardList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Card c : cards) {
            if (c.member.equals(r.member.number) && (!r.has("type") || c.type == r.num("type", 0))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("name", c.name);
                row.put("card", c.card);
                row.put("type", c.type);
                rows.add(row);
            }
        }
        return Reply.ok(rows);
    }

    /** Binds an account of a type, replacing the member's earlier one of that type. */
    private Reply addCard(Request r) {
        if (!r.has("name") || !r.has("card")) {
            return Reply.fail("请填写真实姓名和支付宝账号");
        }
        String wrong = wrongCode(r, "alipay");
        if (wrong != null) {
            return Reply.fail(wrong);
        }
        Card c = new Card();
        c.member = r.member.number;
        c.name = r.str("name");
        c.card = r.str("card");
        c.type = r.num("type", 2);
        cards.removeIf(old -> old.member.equals(c.member) && old.type == c.type);
        cards.add(c);
        return Reply.ok(null, "支付宝设置成功");
    }

    private Reply delCard(Request r) {
        Card c = card(r.member, r.str("card"));
        if (c == null) {
            return Reply.fail("未找到该账号");
        }
        cards.remove(c);
        return Reply.ok(null, "支付宝解绑成功");
    }

    /**
     * Checks the account, the amount against the balance, the code and the pay password; records it
     * and lowers the balance.
     */
    private Reply extractApply(Request r) {
        Card c = card(r.member, r.str("card"));
        if (c == null) {
            return Reply.fail("请先绑定支付宝");
        }
        double amount;
        try {
            amount = Double.parseDouble(r.str("amount"));
        } catch (NumberFormatException e) {
            return Reply.fail("请输入正确的金额");
        }
        if (!(amount > 0) || TeamCommands.round2(amount) != amount) {
            return Reply.fail("请输入正确的金额");
        }
        if (amount > r.member.amount) {
            return Reply.fail("余额不足");
        }
        String wrong = wrongCode(r, "withdraw");
        if (wrong != null) {
            return Reply.fail(wrong);
        }
        if (r.member.payPassword == null) {
            return Reply.fail("请先设置提现密码");
        }
        if (!r.member.payPassword.equals(r.str("payPassword"))) {
            return Reply.fail("提现密码错误");
        }
        Withdrawal w = new Withdrawal();
        w.member = r.member.number;
        w.card = c.card;
        w.amount = amount;
        w.state = 1;
        w.time = System.currentTimeMillis();
        withdrawals.add(w);
        r.member.amount = TeamCommands.round2(r.member.amount - amount);
        return Reply.ok(null, "提现申请成功");
    }

    private Reply extractList(Request r) {
        List<Withdrawal> mine = new ArrayList<>();
        for (Withdrawal w : withdrawals) {
            if (w.member.equals(r.member.number)) {
                mine.add(w);
            }
        }
        mine.sort(Comparator.comparingLong(w -> -w.time));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Withdrawal w : mine) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("amount", String.format(Locale.ROOT, "%.2f", w.amount));
            row.put("time", State.time(w.time));
            row.put("status", w.state == 2 ? "已到账" : "审核中");
            row.put("type", w.state);
            rows.add(row);
        }
        return Reply.ok(r.state.page(rows, r.num("currentPage", 1), r.num("pageSize", 10)));
    }

    private static Reply payPassword(Request r) {
        if (!r.str("newpas").matches("\\d{6}")) {
            return Reply.fail("请输入6位数字的提现密码");
        }
        String wrong = wrongCode(r, "paypwd");
        if (wrong != null) {
            return Reply.fail(wrong);
        }
        r.member.payPassword = r.str("newpas");
        return Reply.ok(null, "提现密码设置成功");
    }

    private static LocalDate date(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * The member's estimated income (own and team orders not refunded, by order month) per year
     * from 2017 to 2017 + years, newest first; years and months without income are left out.
     */
    private Reply incomeStatistic(Request r) {
        int last = 2017 + r.num("years", LocalDate.now().getYear() - 2017);
        TreeMap<Integer, TreeMap<Integer, Double>> sums = new TreeMap<>();
        for (TeamCommands.Order o : team.orders) {
            double share = team.share(o, TeamCommands.depth(r.state, r.member, r.state.member(o.member)));
            LocalDate day = date(o.time);
            if (share > 0 && day.getYear() >= 2017 && day.getYear() <= last) {
                sums.computeIfAbsent(day.getYear(), y -> new TreeMap<>()).merge(day.getMonthValue(), share, Double::sum);
            }
        }
        List<Map<String, Object>> years = new ArrayList<>();
        for (Map.Entry<Integer, TreeMap<Integer, Double>> y : sums.descendingMap().entrySet()) {
            List<Map<String, Object>> months = new ArrayList<>();
            double total = 0;
            for (Map.Entry<Integer, Double> m : y.getValue().descendingMap().entrySet()) {
                Map<String, Object> month = new LinkedHashMap<>();
                month.put("MonthNum", m.getKey());
                month.put("MonTotal", TeamCommands.round2(m.getValue()));
                months.add(month);
                total += m.getValue();
            }
            Map<String, Object> year = new LinkedHashMap<>();
            year.put("YearNum", y.getKey());
            year.put("YearTotal", TeamCommands.round2(total));
            year.put("MonthStatistic", months);
            years.add(year);
        }
        return Reply.ok(years);
    }

    /**
     * The member's income items of one month (year, month), newest first: the order shares that
     * IncomeStatistic adds up, with their total (MonTotal) as IncomeStatistic gives it.
     */
    private Reply incomeStatisticDetail(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        double total = 0;
        for (TeamCommands.Order o : team.orders) {
            double share = team.share(o, TeamCommands.depth(r.state, r.member, r.state.member(o.member)));
            LocalDate day = date(o.time);
            if (share > 0 && day.getYear() == r.num("year", 0) && day.getMonthValue() == r.num("month", 0)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("remark", (r.member.number.equals(o.member) ? "订单佣金：" : "团队订单佣金：") + o.title);
                row.put("value", TeamCommands.round2(share));
                row.put("dtt", State.time(o.time));
                rows.add(row);
                total += share;
            }
        }
        rows.sort((a, b) -> ((String) b.get("dtt")).compareTo((String) a.get("dtt")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("MonTotal", TeamCommands.round2(total));
        d.put("DataList", rows);
        return Reply.ok(d);
    }

    /**
     * A page of the member's fund movements of one month, newest first: commission shares of
     * settled orders and withdrawals, each with the balance after it (worked back from the balance).
     */
    private Reply fundDetails(Request r) {
        List<Movement> all = new ArrayList<>();
        for (TeamCommands.Order o : team.orders) {
            double share = o.state == 2 ? team.share(o, TeamCommands.depth(r.state, r.member, r.state.member(o.member))) : 0;
            if (share > 0) {
                all.add(new Movement((r.member.number.equals(o.member) ? "订单结算：" : "团队订单结算：") + o.title, share, o.closed));
            }
        }
        for (Withdrawal w : withdrawals) {
            if (w.member.equals(r.member.number)) {
                all.add(new Movement("提现到支付宝", -w.amount, w.time));
            }
        }
        all.sort(Comparator.comparingLong(m -> -m.time));
        double balance = r.member.amount;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Movement m : all) {
            LocalDate day = date(m.time);
            if (day.getYear() == r.num("year", 0) && day.getMonthValue() == r.num("month", 0)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("remark", m.remark);
                row.put("value", m.value);
                row.put("dtt", State.time(m.time));
                row.put("balance", String.format(Locale.ROOT, "%.2f", balance));
                rows.add(row);
            }
            balance = TeamCommands.round2(balance - m.value);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("DataList", r.backend.gson.toJson(r.state.page(rows, r.num("currentPage", 1), r.num("pageSize", 10))));
        return Reply.ok(d);
    }
}
