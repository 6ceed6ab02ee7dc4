package com.dorratec.unicorn.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Team and business commands of the backend stand-in: the referral team by generation, orders and
 * their commission shares, lost-order claims, agent regions and applications, upgrade rules, the
 * service-station application, deposits and help texts (also served as pages on {@link #HELP_HOST}).
 * Its state is seeded from team.json beside data.json; the wallet commands share it.
 */
class TeamCommands {

    static final long DAY = 24 * 60 * 60 * 1000L;
    /*** the web host of the help pages that DescriptionList links to */
    static final String HELP_HOST = "help.app-host.example";
    private static final String[] STATUS = {"", "已付款", "已结算", "已退款"};
    /*** the commission levels: the buyer and each generation above, -1 in ratios when unset */
    private static final String[] LEVELS = {"一", "二", "三", "四", "五", "六", "七", "八"};
    private static final String[] DEPOSIT_STATUS = {"", "", "已缴纳", "退回中", "已退回"};

    /** An order on a shopping platform; member is null until someone claims it. */
    static class Order {
        String number;
        String member;
        /*** TaoBao, Tmall, Pdd, JDCOM or VIPCOM */
        String origin;
        String title;
        String picture;
        double price;
        double pay;
        int num;
        /*** 1 已付款, 2 已结算, 3 已退款 */
        int state;
        /*** the platform's commission on the whole order, shared out by {@link #ratios} */
        double commission;
        double daysAgo;
        double closedDaysAgo;
        transient long time;
        transient long closed;
    }

    static class Region {
        int id;
        String name;
        List<Region> children = new ArrayList<>();
        transient Region parent;
    }

    /** A region's agent. */
    static class Agent {
        int region;
        String member;
        double daysAgo;
    }

    /** A service-station application; state 1 first audit, 2 photos due, 3 second audit, 4 approved, 5 refused. */
    static class Station {
        String applyId;
        String member;
        String store;
        String applicant;
        String phone;
        int province;
        int city;
        int town;
        String address;
        String introducePhone;
        String introduceCode;
        String goods;
        String positiveUrl;
        String oppositeUrl;
        int state;
    }

    /** A deposit; state 2 paid, 3 refund asked, 4 refunded. */
    static class Deposit {
        String gid;
        String member;
        String type;
        double amount;
        int state;
    }

    /** An application waiting for review: type 3 region agent, 21..26 roles, 100 deposit refund. */
    static class Apply {
        String id;
        String member;
        int type;
        int region;
        String deposit;
    }

    static class Help {
        int id;
        int type;
        String title;
        String body;
    }

    final JsonObject data;
    final List<Order> orders;
    /*** percent of an order's commission for the buyer (index 0) and each generation above */
    double[] ratios;
    final List<Region> regions;
    private final Map<Integer, Region> regionById = new HashMap<>();
    private final List<Agent> agents;
    private final List<Station> stations;
    private final List<Deposit> deposits;
    private final List<Help> help;
    private final List<Apply> applies = new ArrayList<>();
    private final Map<String, Long> joined = new HashMap<>();
    private final Map<String, Integer> homes = new HashMap<>();
    private final long start = System.currentTimeMillis();

    private TeamCommands(Backend b, JsonObject data) {
        this.data = data;
        b.state.members.addAll(b.gson.fromJson(data.get("members"), new TypeToken<ArrayList<Member>>() {
        }.getType()));
        orders = b.gson.fromJson(data.get("orders"), new TypeToken<ArrayList<Order>>() {
        }.getType());
        for (Order o : orders) {
            o.time = ago(o.daysAgo);
            o.closed = o.state == 2 ? ago(o.closedDaysAgo) : 0;
        }
        ratios = b.gson.fromJson(data.get("ratios"), double[].class);
        regions = b.gson.fromJson(data.get("regions"), new TypeToken<ArrayList<Region>>() {
        }.getType());
        index(regions, null);
        agents = b.gson.fromJson(data.get("agents"), new TypeToken<ArrayList<Agent>>() {
        }.getType());
        stations = b.gson.fromJson(data.get("stations"), new TypeToken<ArrayList<Station>>() {
        }.getType());
        deposits = b.gson.fromJson(data.get("deposits"), new TypeToken<ArrayList<Deposit>>() {
        }.getType());
        help = b.gson.fromJson(data.get("help"), new TypeToken<ArrayList<Help>>() {
        }.getType());
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("joinedDaysAgo").entrySet()) {
            joined.put(e.getKey(), ago(e.getValue().getAsDouble()));
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("homes").entrySet()) {
            homes.put(e.getKey(), e.getValue().getAsInt());
        }
    }

    static void register(Backend b) {
        JsonObject data;
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("unicorn.serverDir", "stubs/server"), "team.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("team.json unreadable", e);
        }
        TeamCommands t = new TeamCommands(b, data);
        b.command("TeamStatistic", true, t::teamStatistic);
        b.command("TeamStatistic_D", true, t::teamStatisticD);
        b.command("TeamList", true, t::teamList);
        b.command("TeamList_C", true, t::teamList);
        b.command("TeamList_D", true, t::teamList);
        b.command("EstimateOrderList", true, t::orderList);
        b.command("SeekBackOrder", true, t::seekBackOrder);
        b.command("CommissionSetList", true, t::commissionSetList);
        b.command("CommissionSet", true, t::commissionSet);
        b.command("AgentRegionList", true, r -> Reply.ok(t.regionRows(t.regions)));
        b.command("AddApply", true, t::addApply);
        b.command("AgentUpgradeRole", true, t::upgradeRole);
        b.command("BusinessList", true, t::businessList);
        b.command("BusinessStatistic_G", true, t::businessStatistic);
        b.command("SwitchBusinessStatistic_G", true, t::businessStatistic);
        b.command("GetStationInfo", true, t::stationInfo);
        b.command("ApplyStation", true, t::applyStation);
        b.command("GetStationSignGoods", false, t::stationGoods);
        b.command("SetStationSign", true, t::stationSign);
        b.command("UploadStationPhoto", true, t::stationPhoto);
        b.command("DepositList", true, t::depositList);
        b.command("DescriptionList", true, t::descriptionList);
        b.host(HELP_HOST, t::helpPage);
        WalletCommands.register(b, t);
    }

    long ago(double days) {
        return start - (long) (days * DAY);
    }

    private void index(List<Region> list, Region parent) {
        for (Region r : list) {
            r.parent = parent;
            regionById.put(r.id, r);
            index(r.children, r);
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---------------------------------------------------------------- team

    /** How many generations m is below top (0: top itself), or -1 when m is not in top's line. */
    static int depth(State s, Member top, Member m) {
        int d = 0;
        for (Member up = m; up != null && d < 100; up = s.member(up.parent), d++) {
            if (up == top) {
                return d;
            }
        }
        return -1;
    }

    /** The deepest generation a team shows (data.json systemSet 5 maxgrade). */
    private int maxGrade(State s) {
        JsonElement set = s.data.getAsJsonObject("systemSet").get("5");
        return set != null && set.isJsonObject() && set.getAsJsonObject().has("maxgrade")
                ? set.getAsJsonObject().get("maxgrade").getAsInt() : 3;
    }

    /** The member's team of this generation ("" or 0: all generations), newest first. */
    private List<Member> team(Request r, Member top) {
        int grade = r.num("grade", 0);
        int max = maxGrade(r.state);
        List<Member> out = new ArrayList<>();
        for (Member m : r.state.members) {
            int d = depth(r.state, top, m);
            if (d >= 1 && d <= max && (grade <= 0 || d == grade)) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong(m -> -joined.getOrDefault(m.number, Long.MAX_VALUE / 2)));
        return out;
    }

    private int ordersOf(Member m) {
        int n = 0;
        for (Order o : orders) {
            n += m.number.equals(o.member) ? 1 : 0;
        }
        return n;
    }

    private static int children(State s, Member m) {
        int n = 0;
        for (Member c : s.members) {
            n += m.number.equals(c.parent) ? 1 : 0;
        }
        return n;
    }

    /** The member's direct referrals that have an order. */
    private int validChildren(State s, Member m) {
        int n = 0;
        for (Member c : s.members) {
            n += m.number.equals(c.parent) && ordersOf(c) > 0 ? 1 : 0;
        }
        return n;
    }

    private String joined(Member m) {
        Long t = joined.get(m.number);
        return t == null ? "" : State.time(t);
    }

    private Reply teamStatistic(Request r) {
        List<Member> team = team(r, r.member);
        int common = 0;
        for (Member m : team) {
            common += m.grade == 0 ? 1 : 0;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("commoncount", common);
        d.put("agentcount", team.size() - common);
        return Reply.ok(d);
    }

    /** The team's size and how many of it have bought through a coupon (have an order). */
    private Reply teamStatisticD(Request r) {
        List<Member> team = team(r, r.member);
        int valid = 0;
        for (Member m : team) {
            valid += ordersOf(m) > 0 ? 1 : 0;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("count", team.size());
        d.put("validcount", valid);
        return Reply.ok(d);
    }

    /** A page of the team; userrole User_Common keeps grade 0, User_Agent the higher grades. */
    private Reply teamList(Request r) {
        String role = r.str("userrole");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Member m : team(r, r.member)) {
            if (role.isEmpty() || role.equals("User_Common") == (m.grade == 0)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("title", m.account);
                row.put("nick", m.nick);
                row.put("photo", r.backend.url(m.photo));
                row.put("time", joined(m));
                row.put("num", String.valueOf(ordersOf(m)));
                row.put("childNum", String.valueOf(children(r.state, m)));
                rows.add(row);
            }
        }
        return Reply.ok(r.state.page(rows, r.num("currentPage", 1), r.num("pageSize", 10)));
    }

    /** The share of an order's commission that a member d generations above the buyer earns. */
    double share(Order o, int d) {
        return d < 0 || d >= ratios.length || ratios[d] < 0 || o.state == 3 ? 0 : round2(o.commission * ratios[d] / 100);
    }

    /**
     * A page of orders with the signed-in member's estimated share: of the team member named by
     * account, or else the member's own, optionally of one origin (TaoBao includes Tmall); both by
     * orderstate (1 paid, 2 settled, 3 refunded; empty: all).
     */
    private Reply orderList(Request r) {
        Member buyer = r.member;
        if (r.has("account")) {
            buyer = r.state.member(r.str("account"));
            if (buyer == null || depth(r.state, r.member, buyer) < 1) {
                return Reply.fail("该会员不是您的团队成员");
            }
        }
        int d = depth(r.state, r.member, buyer);
        String origin = r.has("origin") ? r.str("origin") : r.str("platform");
        int state = r.num("orderstate", 0);
        List<Order> found = new ArrayList<>();
        for (Order o : orders) {
            boolean sameOrigin = origin.isEmpty() || origin.equals(o.origin) || origin.equals("TaoBao") && o.origin.equals("Tmall");
            if (buyer.number.equals(o.member) && sameOrigin && (state == 0 || state == o.state)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparingLong(o -> -o.time));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : found) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("orderNumber", o.number);
            row.put("orderTime", State.time(o.time));
            row.put("closeTime", o.state == 2 ? State.time(o.closed) : "");
            row.put("estimate", share(o, d));
            row.put("status", STATUS[o.state]);
            row.put("origin", o.origin);
            row.put("title", o.title);
            row.put("pictureUrl", r.backend.url(o.picture));
            row.put("totalPrice", o.price);
            row.put("payAmount", o.pay);
            row.put("num", String.valueOf(o.num));
            rows.add(row);
        }
        return Reply.ok(r.state.page(rows, r.num("currentPage", 1), r.num("pageSize", 10)));
    }

    /** Attaches an order that no member has yet to the signed-in member. */
    private Reply seekBackOrder(Request r) {
        for (Order o : orders) {
            if (o.number.equals(r.str("orderNum"))) {
                if (r.member.number.equals(o.member)) {
                    return Reply.fail("该订单已在您的订单中");
                }
                if (o.member != null) {
                    return Reply.fail("该订单已被其他会员找回");
                }
                o.member = r.member.number;
                return Reply.ok(null, "订单找回成功");
            }
        }
        return Reply.fail("未找到该订单，请确认订单号");
    }

    /** The commission ratio of each level, one for the buyer and one per generation above. */
    private Reply commissionSetList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < LEVELS.length; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("level", levelName(i));
            row.put("percentage", i < ratios.length && ratios[i] >= 0 ? String.format(Locale.ROOT, "%.0f%%", ratios[i]) : "未设置");
            rows.add(row);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("list", rows);
        return Reply.ok(d);
    }

    private static String levelName(int i) {
        return LEVELS[i] + "级代理佣金比例";
    }

    /** Sets the ratio of one level (named as CommissionSetList names it) to a whole percent. */
    private Reply commissionSet(Request r) {
        int i = 0;
        while (i < LEVELS.length && !levelName(i).equals(r.str("level"))) {
            i++;
        }
        int percent = r.num("percentage", -1);
        if (i == LEVELS.length) {
            return Reply.fail("没有该等级");
        }
        if (percent < 0 || percent > 100) {
            return Reply.fail("请输入0~100的数");
        }
        if (i >= ratios.length) {
            int old = ratios.length;
            ratios = Arrays.copyOf(ratios, i + 1);
            Arrays.fill(ratios, old, i + 1, -1);
        }
        ratios[i] = percent;
        return Reply.ok(null, "设置成功");
    }

    // ---------------------------------------------------------------- regions and applications

    private Agent agentOf(int region) {
        for (Agent a : agents) {
            if (a.region == region) {
                return a;
            }
        }
        return null;
    }

    private Apply pending(String member, int type, int region) {
        for (Apply a : applies) {
            if ((member == null || a.member.equals(member)) && a.type == type && (region == 0 || a.region == region)) {
                return a;
            }
        }
        return null;
    }

    private List<Map<String, Object>> regionRows(List<Region> list) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Region g : list) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("regionId", g.id);
            row.put("name", g.name);
            row.put("hasChild", !g.children.isEmpty());
            row.put("childList", regionRows(g.children));
            row.put("apply", agentOf(g.id) == null && pending(null, 3, g.id) == null);
            rows.add(row);
        }
        return rows;
    }

    /** Records an application: a region agency (type 3), a role (rules), or a deposit refund (100). */
    private Reply addApply(Request r) {
        int type = r.num("type", 0);
        Apply a = new Apply();
        a.id = String.valueOf(applies.size() + 1);
        a.member = r.member.number;
        a.type = type;
        String message = "已提交申请，请等待审核";
        if (type == 3) {
            Region g = regionById.get(r.num("regionId", 0));
            if (g == null) {
                return Reply.fail("请选择代理区域");
            }
            if (agentOf(g.id) != null || pending(null, 3, g.id) != null) {
                return Reply.fail("该区域已有代理或正在审核");
            }
            if (pending(a.member, 3, 0) != null) {
                return Reply.fail("您已提交过代理申请，请等待审核");
            }
            a.region = g.id;
        } else if (type == 100) {
            Deposit dep = deposit(r.member, r.str("depositGId"));
            if (dep == null) {
                return Reply.fail("保证金不存在");
            }
            if (dep.state != 2) {
                return Reply.fail("该保证金不能申请退回");
            }
            dep.state = 3;
            a.deposit = dep.gid;
            message = "已申请退回保证金";
        } else {
            JsonObject rule = rule(type);
            if (rule == null) {
                return Reply.fail("没有该申请类型");
            }
            if (pending(a.member, type, 0) != null) {
                return Reply.fail("您的申请正在审核中");
            }
            int need = rule.get("developCount").getAsInt() - children(r.state, r.member);
            if (need > 0) {
                return Reply.fail("您还需直推" + need + "名会员才能申请");
            }
        }
        applies.add(a);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("applyId", a.id);
        return Reply.ok(d, message);
    }

    private JsonObject rule(int type) {
        JsonElement e = data.getAsJsonObject("rules").get(String.valueOf(type));
        return e == null ? null : e.getAsJsonObject();
    }

    private Reply upgradeRole(Request r) {
        JsonObject rule = rule(r.num("type", 0));
        if (rule == null) {
            return Reply.fail("没有该申请类型");
        }
        int need = rule.get("developCount").getAsInt();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("rule", rule.get("rule").getAsString());
        d.put("developCount", need);
        d.put("developrole", need > 0 ? String.format(Locale.ROOT, "您已直推%d名会员，申请需直推%d名会员", children(r.state, r.member), need) : "");
        d.put("deposit", rule.get("deposit").getAsDouble());
        return Reply.ok(d);
    }

    /** The business entries; one turns inactive while the member's application of its type waits. */
    private Reply businessList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("business")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", o.get("name").getAsString());
            row.put("type", o.get("type").getAsInt());
            row.put("isactive", pending(r.member.number, o.get("type").getAsInt(), 0) == null);
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    /** 0 for a province, 1 for a city, 2 for a district. */
    private int level(int region) {
        int n = 0;
        for (Region up = regionById.get(region).parent; up != null; up = up.parent) {
            n++;
        }
        return n;
    }

    private boolean within(int region, Region g) {
        for (Region up = g; up != null; up = up.parent) {
            if (up.id == region) {
                return true;
            }
        }
        return false;
    }

    /**
     * The agent's region (BusinessStatistic_G) or a region inside it (SwitchBusinessStatistic_G,
     * regionID): its sub-regions with their agents, or for a district its members above grade 0;
     * with the region's member and partner counts.
     */
    private Reply businessStatistic(Request r) {
        Agent own = null;
        for (Agent a : agents) {
            if (a.member.equals(r.member.number) && (own == null || level(a.region) < level(own.region))) {
                own = a;
            }
        }
        if (own == null) {
            return Reply.fail("您还不是区域代理");
        }
        Region g = regionById.get(r.has("regionID") ? r.num("regionID", 0) : own.region);
        if (g == null || !within(own.region, g)) {
            return Reply.fail("不在您的代理区域内");
        }
        int members = 0, partners = 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Member m : r.state.members) {
            Region home = regionById.get(homes.getOrDefault(m.number, 0));
            if (home != null && within(g.id, home)) {
                members++;
                partners += m.grade >= 2 ? 1 : 0;
                if (g.children.isEmpty() && m.grade > 0) {
                    Map<String, Object> row = teamRow(r, g.id, r.state.gradeName(m.grade), m, joined(m));
                    row.put("membernum", validChildren(r.state, m));
                    rows.add(row);
                }
            }
        }
        for (Region c : g.children) {
            Agent a = agentOf(c.id);
            Map<String, Object> row = teamRow(r, c.id, c.name, a == null ? null : r.state.member(a.member),
                    a == null ? "" : State.time(ago(a.daysAgo)));
            int agentnum = 0;
            for (Region cc : c.children) {
                agentnum += agentOf(cc.id) != null ? 1 : 0;
            }
            row.put("agentnum", agentnum);
            row.put("vacancynum", c.children.size() - agentnum);
            int membernum = 0, partnernum = 0;
            for (Member m : r.state.members) {
                Region home = regionById.get(homes.getOrDefault(m.number, 0));
                if (home != null && within(c.id, home)) {
                    membernum++;
                    partnernum += m.grade >= 2 ? 1 : 0;
                }
            }
            row.put("membernum", membernum);
            row.put("partnernum", partnernum);
            rows.add(row);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("memberStaticas", members);
        d.put("PartnerStaticas", partners);
        d.put("Teamlist", rows);
        return Reply.ok(d);
    }

    private static Map<String, Object> teamRow(Request r, int region, String name, Member m, String since) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("regionid", region);
        row.put("name", name);
        row.put("nick", m == null ? "空缺" : m.nick);
        row.put("photourl", m == null ? "" : r.backend.url(m.photo));
        row.put("dtt", since);
        return row;
    }

    // ---------------------------------------------------------------- service station

    private Station station(Member m) {
        for (Station s : stations) {
            if (s.member.equals(m.number)) {
                return s;
            }
        }
        return null;
    }

    private String regionName(int id) {
        Region g = regionById.get(id);
        return g == null ? "" : g.name;
    }

    private Reply stationInfo(Request r) {
        Station s = station(r.member);
        if (s == null) {
            return Reply.fail("您还没有申请服务站");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("ApplyId", s.applyId);
        d.put("Applicant", s.applicant);
        d.put("Phone", s.phone);
        d.put("IntroducePhone", s.introducePhone);
        d.put("IntroduceCode", s.introduceCode);
        d.put("Province", String.valueOf(s.province));
        d.put("City", String.valueOf(s.city));
        d.put("Town", String.valueOf(s.town));
        d.put("Store", s.store);
        d.put("ProvinceName", regionName(s.province));
        d.put("CityName", regionName(s.city));
        d.put("TownName", regionName(s.town));
        d.put("Address", s.address);
        d.put("PositiveUrl", s.positiveUrl == null ? "" : r.backend.url(s.positiveUrl));
        d.put("OppositeUrl", s.oppositeUrl == null ? "" : r.backend.url(s.oppositeUrl));
        d.put("State", s.state);
        d.put("OrdeNum", s.goods == null ? "" : s.goods);
        d.put("ShopId", s.applyId);
        return Reply.ok(d);
    }

    private Reply applyStation(Request r) {
        Station old = station(r.member);
        if (old != null && old.state != 5) {
            return Reply.fail("您已提交过服务站申请");
        }
        if (!r.has("Store") || !r.has("Applicant") || !r.has("Address")) {
            return Reply.fail("请填写完整的申请资料");
        }
        if (!r.str("Phone").matches("1\\d{10}")) {
            return Reply.fail("请输入正确的手机号码");
        }
        Region town = regionById.get(r.num("Town", 0));
        Region city = regionById.get(r.num("City", 0));
        if (regionById.get(r.num("Province", 0)) == null || city != null && city.parent.id != r.num("Province", 0)
                || town != null && (city == null || town.parent != city)) {
            return Reply.fail("请选择服务站行政地区");
        }
        if (r.has("IntroduceCode") && r.state.member(r.str("IntroduceCode")) == null) {
            return Reply.fail("介绍人不存在");
        }
        Station s = new Station();
        s.applyId = String.valueOf(stations.size() + 1);
        s.member = r.member.number;
        s.store = r.str("Store");
        s.applicant = r.str("Applicant");
        s.phone = r.str("Phone");
        s.province = r.num("Province", 0);
        s.city = r.num("City", 0);
        s.town = r.num("Town", 0);
        s.address = r.str("Address");
        s.introducePhone = r.str("IntroducePhone");
        s.introduceCode = r.str("IntroduceCode");
        s.state = 1;
        stations.remove(old);
        stations.add(s);
        return Reply.ok(Collections.singletonMap("ApplyId", s.applyId), "申请已提交");
    }

    private List<Map<String, Object>> lampBoxes(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stationGoods")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", o.get("id").getAsString());
            row.put("name", o.get("name").getAsString());
            row.put("origin", o.get("origin").getAsString());
            row.put("price", o.get("price").getAsDouble());
            row.put("amount", 0);
            row.put("smallImages", r.backend.url(o.get("smallImages").getAsString()));
            row.put("couponUrl", "https://item.taobao.com/item.htm?id=" + o.get("id").getAsString());
            rows.add(row);
        }
        return rows;
    }

    private Reply stationGoods(Request r) {
        return Reply.ok(lampBoxes(r));
    }

    /** The member's own application of this ApplyId, or null. */
    private Station owned(Request r) {
        Station s = station(r.member);
        return s != null && s.applyId.equals(r.str("ApplyId")) ? s : null;
    }

    /** Chooses the lamp box of a station still in its first audit. */
    private Reply stationSign(Request r) {
        Station s = owned(r);
        if (s == null) {
            return Reply.fail("申请不存在");
        }
        if (s.state != 1) {
            return Reply.fail("当前状态不能更换灯箱");
        }
        for (Map<String, Object> g : lampBoxes(r)) {
            if (g.get("id").equals(r.str("Id")) && g.get("origin").equals(r.str("Origin"))) {
                s.goods = r.str("Id");
                return Reply.ok(null, "已选择灯箱");
            }
        }
        return Reply.fail("商品不存在");
    }

    /** Stores the front (part 0) and side (part 1) photos of an approved station for the second audit. */
    private Reply stationPhoto(Request r) {
        Station s = owned(r);
        if (s == null) {
            return Reply.fail("申请不存在");
        }
        if (s.state != 2) {
            return Reply.fail("当前状态不能上传照片");
        }
        Request.Upload front = r.uploads.get("0"), side = r.uploads.get("1");
        if (front == null || side == null) {
            return Reply.fail("请上传灯箱正面和侧面照片");
        }
        s.positiveUrl = "files/station-" + s.applyId + "-front.jpg";
        s.oppositeUrl = "files/station-" + s.applyId + "-side.jpg";
        r.state.files.put(s.positiveUrl, front.bytes);
        r.state.files.put(s.oppositeUrl, side.bytes);
        s.state = 3;
        return Reply.ok(null, "上传成功，请等待审核");
    }

    // ---------------------------------------------------------------- deposits and help

    private Deposit deposit(Member m, String gid) {
        for (Deposit d : deposits) {
            if (d.member.equals(m.number) && d.gid.equals(gid)) {
                return d;
            }
        }
        return null;
    }

    private Reply depositList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Deposit d : deposits) {
            if (d.member.equals(r.member.number)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("gid", d.gid);
                row.put("type", d.type);
                row.put("amount", d.amount);
                row.put("state", d.state);
                row.put("statusName", DEPOSIT_STATUS[d.state]);
                rows.add(row);
            }
        }
        return Reply.ok(rows, rows.isEmpty() ? "您还没有缴纳保证金" : "成功");
    }

    /** A page of the help texts of a type (0 platform, 1 agents); content is the text's page. */
    private Reply descriptionList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Help h : help) {
            if (h.type == r.num("type", 0)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("title", h.title);
                row.put("content", "http://" + HELP_HOST + "/help/" + h.id + ".html");
                rows.add(row);
            }
        }
        return Reply.ok(r.state.page(rows, r.num("currentPage", 1), r.num("pageSize", 20)));
    }

    private void helpPage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        for (Help h : help) {
            if (path.equals("/help/" + h.id + ".html")) {
                String html = "<html><head><meta charset=\"utf-8\"><title>" + h.title + "</title></head><body><h3>"
                        + h.title + "</h3><p>" + h.body + "</p></body></html>";
                Backend.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Backend.send(ex, 404, "text/plain", new byte[0]);
    }
}
