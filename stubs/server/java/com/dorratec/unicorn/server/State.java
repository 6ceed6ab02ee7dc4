package com.dorratec.unicorn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The in-memory state of the backend stand-in, seeded from data.json: members, sessions, SMS codes,
 * uploaded files, messages, the rolling broadcast and fee orders. Commands run one at a time under
 * its lock; areas keep state of their own in their command classes.
 */
public class State {

    /** A message to one member, or to all when to is null. */
    static class Message {
        String id;
        String to;
        String title;
        String type;
        String content;
        long time;
    }

    /** An Alipay order for a grade fee; it counts only once paid. */
    static class FeeOrder {
        String no;
        String member;
        String name;
        int grade;
        double amount;
        boolean paid;
    }

    final JsonObject data;
    final List<Member> members;
    final Map<String, Member> sessions = new HashMap<>();
    final Sms sms = new Sms();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    final List<JsonObject> broadcasts = new ArrayList<>();
    final List<FeeOrder> feeOrders = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    State(Backend backend, JsonObject data) {
        this.data = data;
        members = backend.gson.fromJson(data.get("members"), new TypeToken<ArrayList<Member>>() {
        }.getType());
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            Message m = backend.gson.fromJson(e, Message.class);
            m.time = now - e.getAsJsonObject().get("minutesAgo").getAsLong() * 60000;
            messages.add(m);
        }
        for (JsonElement e : data.getAsJsonArray("broadcasts")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("time", now - b.remove("minutesAgo").getAsLong() * 60000);
            broadcasts.add(b);
        }
    }

    /** A section of data.json (config, catalogue ...). */
    public JsonElement config(String key) {
        return data.get(key);
    }

    /** The member with this account, number or phone (the first registered one for a shared phone). */
    public Member member(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        for (Member m : members) {
            if (key.equals(m.account) || key.equals(m.number)) {
                return m;
            }
        }
        return byPhone(key);
    }

    public Member byPhone(String phone) {
        for (Member m : members) {
            if (phone != null && phone.equals(m.phone)) {
                return m;
            }
        }
        return null;
    }

    /** The member of this WeChat identity: by unionid when given, else by openid. */
    Member byWechat(String unionid, String openid) {
        for (Member m : members) {
            if (unionid != null && !unionid.isEmpty() ? unionid.equals(m.unionid) : openid != null && !openid.isEmpty() && openid.equals(m.openid)) {
                return m;
            }
        }
        return null;
    }

    /** Adds a member with the next free number. */
    Member newMember() {
        long max = 100000;
        for (Member m : members) {
            max = Math.max(max, Long.parseLong(m.number));
        }
        Member m = new Member();
        m.number = String.valueOf(max + 1);
        m.account = m.number;
        m.nick = "用户" + m.number;
        members.add(m);
        return m;
    }

    /** Opens a session for the member and gives its token. */
    String login(Member m) {
        String token = String.format("%032x", new java.math.BigInteger(128, random));
        sessions.put(token, m);
        return token;
    }

    /** The name (remark) of a grade of data.json's grades.list, e.g. 普通会员. */
    String gradeName(int index) {
        JsonArray list = data.getAsJsonObject("grades").getAsJsonArray("list");
        return list.get(Math.max(0, Math.min(index, list.size() - 1))).getAsJsonObject().get("remark").getAsString();
    }

    /** Sends a message to a member (null: to all). */
    public void message(Member to, String title, String type, String content) {
        Message m = new Message();
        m.id = String.valueOf(messages.size() + 1);
        m.to = to == null ? null : to.number;
        m.title = title;
        m.type = type;
        m.content = content;
        m.time = System.currentTimeMillis();
        messages.add(m);
    }

    /** Adds a line to the rolling broadcast (type 0: nick earned money with desc; 1: desc alone). */
    public void broadcast(int type, String nick, String desc, String money) {
        JsonObject b = new JsonObject();
        b.addProperty("type", type);
        b.addProperty("nick", nick);
        b.addProperty("desc", desc);
        b.addProperty("money", money);
        b.addProperty("url", "");
        b.addProperty("time", System.currentTimeMillis());
        broadcasts.add(b);
    }

    /** The paged envelope the app's DataJson reads: rows of page currentPage (from 1) of pageSize. */
    public Map<String, Object> page(List<?> rows, int currentPage, int pageSize) {
        int size = Math.max(1, pageSize);
        int page = Math.max(1, currentPage);
        int from = Math.min(rows.size(), (page - 1) * size);
        List<?> slice = rows.subList(from, Math.min(rows.size(), from + size));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("length", slice.size());
        d.put("currentPage", page);
        d.put("countPage", (rows.size() + size - 1) / size);
        d.put("count", rows.size());
        d.put("dataJson", new ArrayList<>(slice));
        return d;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** The number of the member's last fee order, or null (read-only, for tests). */
    public String lastFeeOrder(String accountOrPhone) {
        Member m = member(accountOrPhone);
        String no = null;
        for (FeeOrder o : feeOrders) {
            if (m != null && o.member.equals(m.number)) {
                no = o.no;
            }
        }
        return no;
    }

    /** Marks a fee order paid, as Alipay's notification would; only tests of this package call it. */
    void markFeeOrderPaid(String no) {
        for (FeeOrder o : feeOrders) {
            if (o.no.equals(no)) {
                o.paid = true;
            }
        }
    }
}
