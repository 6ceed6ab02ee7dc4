/*
 * Serves member grade commands from the grades and alipay sections of data.json: grade and fee
 * lists, fee orders stored unpaid in the shared State, and a grade raised from paid orders.
 * Nothing in these commands marks an order paid, so UpdateMember changes a grade only after
 * markFeeOrderPaid has run.
 */
package com.dorratec.unicorn.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Member grade commands of the backend stand-in: grades, their fees, Alipay fee orders (recorded
 * unpaid; nothing here pays one) and the grade a member reaches through paid orders.
 */
class RankCommands {

    static void register(Backend b) {
        b.command("GetGradeCode", false, RankCommands::gradeCode);
        b.command("AgentFeeList", true, RankCommands::feeList);
        b.command("AlipayAgencyFee", true, r -> order(r, fee(r, r.str("type"), -1)));
        b.command("AlipayAgencyFeeG", true, r -> order(r, fee(r, null, r.member.grade + 1)));
        b.command("UpdateMember", true, RankCommands::updateMember);
        b.command("GetRoleRemark", true, r -> {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("role", String.valueOf(r.member.grade));
            d.put("remark", r.state.gradeName(r.member.grade));
            d.put("account", r.member.account);
            return Reply.ok(Collections.singletonList(d));
        });
    }

    private static JsonObject grades(Request r) {
        return r.state.data.getAsJsonObject("grades");
    }

    private static Reply gradeCode(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : grades(r).getAsJsonArray("list")) {
            JsonObject g = e.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", g.get("name").getAsString());
            row.put("value", g.get("value").getAsDouble());
            row.put("remark", g.get("remark").getAsString());
            list.add(row);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("gradeList", list);
        d.put("gradeDescript", grades(r).get("descript").getAsString());
        return Reply.ok(d);
    }

    private static Reply feeList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : grades(r).getAsJsonArray("fees")) {
            JsonObject f = e.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", f.get("name").getAsString());
            row.put("remark", r.state.gradeName(f.get("grade").getAsInt()));
            row.put("value", f.get("value").getAsDouble());
            row.put("ispaid", r.member.grade >= f.get("grade").getAsInt());
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    /** The fee of this name, or (name null) the fee that leads to this grade. */
    private static JsonObject fee(Request r, String name, int grade) {
        for (JsonElement e : grades(r).getAsJsonArray("fees")) {
            JsonObject f = e.getAsJsonObject();
            if (name != null ? name.equals(f.get("name").getAsString()) : f.get("grade").getAsInt() == grade) {
                return f;
            }
        }
        return null;
    }

    /** Records an unpaid order for the fee and answers the Alipay app-pay order string for it. */
    private static Reply order(Request r, JsonObject fee) {
        if (fee == null) {
            return Reply.fail("没有可购买的等级");
        }
        int grade = fee.get("grade").getAsInt();
        if (r.member.grade >= grade) {
            return Reply.fail("已加盟过该等级");
        }
        State.FeeOrder o = new State.FeeOrder();
        o.no = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + (r.state.feeOrders.size() + 1);
        o.member = r.member.number;
        o.name = fee.get("name").getAsString();
        o.grade = grade;
        o.amount = fee.get("value").getAsDouble();
        r.state.feeOrders.add(o);
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", o.no);
        biz.addProperty("total_amount", String.format(Locale.ROOT, "%.2f", o.amount));
        biz.addProperty("subject", "会员升级-" + r.state.gradeName(grade));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> p = new LinkedHashMap<>();
        p.put("app_id", r.state.data.getAsJsonObject("alipay").get("appId").getAsString());
        p.put("biz_content", biz.toString());
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        // The order string names sign_type RSA2 but carries no sign parameter, unlike a real
        // Alipay app-pay order string, which Alipay accepts only when signed.
        p.put("sign_type", "RSA2");
        p.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        p.put("version", "1.0");
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return Reply.ok(s.toString());
    }

    /** Re-reads the member's grade: it rises to the highest grade of a paid fee order. */
    private static Reply updateMember(Request r) {
        int grade = r.member.grade;
        for (State.FeeOrder o : r.state.feeOrders) {
            if (o.paid && o.member.equals(r.member.number)) {
                grade = Math.max(grade, o.grade);
            }
        }
        if (grade == r.member.grade) {
            return Reply.ok(null, "等级未变化");
        }
        r.member.grade = grade;
        String remark = r.state.gradeName(grade);
        r.state.message(r.member, "会员升级通知", "系统消息", "恭喜您升级为" + remark);
        r.state.broadcast(1, r.member.nick, "恭喜" + r.member.nick + "升级为" + remark, "");
        return Reply.ok(null, "升级成功");
    }
}
