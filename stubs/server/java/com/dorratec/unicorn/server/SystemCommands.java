/*
 * Answers app-wide commands from data.json and the shared State: a version check that compares
 * dotted version names as numbers, settings, menus with resolved icon URLs, the newest 20
 * broadcast lines with relative times, and the member's messages paged through State.page.
 * Feedback is kept only in this instance's list.
 */
package com.dorratec.unicorn.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide commands of the backend stand-in: version check, settings, menus, rolling broadcast,
 * feedback and the message centre.
 */
class SystemCommands {

    private final List<Map<String, Object>> feedback = new ArrayList<>();

    static void register(Backend b) {
        SystemCommands s = new SystemCommands();
        b.command("GetVersionUrl", false, s::versionUrl);
        b.command("GetSystemSet", false, r -> {
            JsonElement set = r.state.data.getAsJsonObject("systemSet").get(r.str("type"));
            return set == null ? Reply.fail("没有该配置") : Reply.ok(set);
        });
        b.command("GetSysCfgListApp", false, r -> Reply.ok(menus(r, "home")));
        b.command("GetSysCfgListApp2", true, r -> Reply.ok(menus(r, "mine")));
        b.command("RollBroadcast", false, s::rollBroadcast);
        b.command("IssuePush", false, s::issuePush);
        b.command("MessageGetList", true, s::messageList);
        b.command("MessageGetContent", true, s::messageContent);
    }

    /** The newest version when it is newer than the app's: url of its APK, forced below minVersion. */
    private Reply versionUrl(Request r) {
        JsonObject v = r.state.data.getAsJsonObject("version");
        String latest = v.get("version").getAsString();
        boolean newer = compare(latest, r.str("version")) > 0;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("url", newer ? r.backend.url("download/" + v.get("apk").getAsString()) : "");
        d.put("describe", v.get("describe").getAsString());
        d.put("isupdate", newer && compare(v.get("minVersion").getAsString(), r.str("version")) > 0 ? 1 : 0);
        d.put("version", latest);
        d.put("isNewest", newer);
        return Reply.ok(d);
    }

    /** Compares dotted version names part by part as numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The entries of a menu (home: the home grid; mine: the mine tab), each {value: menu JSON text, remark}. */
    private static List<Map<String, Object>> menus(Request r, String which) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : r.state.data.getAsJsonObject("menus").getAsJsonArray(which)) {
            JsonObject menu = e.getAsJsonObject().deepCopy();
            menu.addProperty("icon", r.backend.url(menu.get("icon").getAsString()));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("value", menu.toString());
            row.put("remark", menu.get("name").getAsString());
            out.add(row);
        }
        return out;
    }

    /** The newest 20 lines of the rolling broadcast, with how long ago each happened. */
    private Reply rollBroadcast(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<JsonObject> all = r.state.broadcasts;
        for (int i = all.size() - 1; i >= 0 && out.size() < 20; i--) {
            JsonObject b = all.get(i);
            long minutes = (System.currentTimeMillis() - b.get("time").getAsLong()) / 60000;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("type", b.get("type").getAsInt());
            row.put("desc", b.get("desc").getAsString());
            row.put("nick", b.get("nick").getAsString());
            row.put("money", b.get("money").getAsString());
            row.put("timemsg", minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前"
                    : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前");
            row.put("url", b.get("url").getAsString());
            out.add(row);
        }
        return Reply.ok(out);
    }

    private Reply issuePush(Request r) {
        String content = r.str("content");
        if (content.isEmpty()) {
            return Reply.fail("请填写反馈内容");
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("type", r.num("type", 0));
        f.put("account", r.str("account"));
        f.put("content", content);
        f.put("time", State.time(System.currentTimeMillis()));
        feedback.add(f);
        return Reply.ok(null, "提交成功");
    }

    /** The member's own and everyone's messages, newest first, titles cut to titleMax. */
    private Reply messageList(Request r) {
        int titleMax = r.num("titleMax", 20);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = r.state.messages.size() - 1; i >= 0; i--) {
            State.Message m = r.state.messages.get(i);
            if (m.to == null || m.to.equals(r.member.number)) {
                Map<String, Object> row = message(m);
                if (m.title.length() > titleMax) {
                    row.put("title", m.title.substring(0, titleMax) + "…");
                }
                rows.add(row);
            }
        }
        return Reply.ok(r.state.page(rows, r.num("currentPage", 1), r.num("pageSize", 10)));
    }

    private Reply messageContent(Request r) {
        for (State.Message m : r.state.messages) {
            if (m.id.equals(r.str("gid")) && (m.to == null || m.to.equals(r.member.number))) {
                return Reply.ok(message(m));
            }
        }
        return Reply.fail("消息不存在");
    }

    private static Map<String, Object> message(State.Message m) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", m.id);
        row.put("title", m.title);
        row.put("time", State.time(m.time));
        row.put("type", m.type);
        row.put("content", m.content);
        return row;
    }
}
