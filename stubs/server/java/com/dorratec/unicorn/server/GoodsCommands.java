package com.dorratec.unicorn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Goods commands of the backend stand-in, on the {@link Catalogue} of goods.json: the coupon pool
 * and its categories, the Taobao, PDD and JD searches, goods pictures and home banners; and, as
 * plain-http hosts reached through the proxy, the Taobao description API and the PDD goods API, and
 * the https host of the description pictures.
 * It also registers the {@link PromotionCommands}, which work on the same catalogue.
 */
class GoodsCommands {

    private static final Pattern ITEM_ID = Pattern.compile("[?&](?:id|item_id)=(\\d+)");

    private final Catalogue catalogue;
    private final PromotionCommands promotion;

    private GoodsCommands(Catalogue catalogue, PromotionCommands promotion) {
        this.catalogue = catalogue;
        this.promotion = promotion;
    }

    static void register(Backend b) throws IOException {
        Catalogue catalogue = new Catalogue(b);
        GoodsCommands g = new GoodsCommands(catalogue, PromotionCommands.register(b, catalogue));
        b.command("CouponSearch", false, g::couponSearch);
        b.command("CouponPackList", false, r -> Reply.ok(catalogue.packs(r.str("parent"))));
        b.command("SearchAlimama", false, g::searchAlimama);
        b.command("SearchAlimama3", false, g::searchAlimama3);
        b.command("CouponSearch_PDD_API", false, g::searchPdd);
        b.command("OpenGoodsQuery_JDCOM", false, g::searchJd);
        b.command("GetProductImgList", false, r -> {
            Catalogue.Item it = catalogue.find(r.str("productId"));
            return it == null ? Reply.fail("商品不存在") : Reply.ok(it.images);
        });
        b.command("GetBannerList", false, g::banners);
        b.host("h5api.m.taobao.com", g::taobaoDesc);
        b.host("apiv4.yangkeduo.com", g::pddGoods);
        // the description pictures, which the app fetches over https through Front's CONNECT tunnel
        b.host(Backend.PICTURE_HOST, ex -> Backend.send(ex, 200, "image/png",
                Backend.png(ex.getRequestURI().getPath().hashCode() & 0xffffff)));
    }

    private List<Map<String, Object>> beans(List<Catalogue.Item> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Catalogue.Item it : items) {
            out.add(catalogue.bean(it));
        }
        return out;
    }

    /**
     * The Taobao and Tmall coupon pool, paged: origin, category (pack, with its sub-categories),
     * channel (channel99: 9.9 yuan at most after coupon) and keyword narrow it; sort 0 newest
     * listed, 1 price after coupon, 3 sales, 4 popularity (how often members opened or shared an
     * item, see SetCollect); sortDirect 0 descending, 1 ascending.
     */
    private Reply couponSearch(Request r) {
        String origin = r.str("origin"), pack = r.str("pack"), keyword = r.str("keyword"), channel = r.str("channel");
        JsonElement max = channel.isEmpty() ? null : catalogue.data.getAsJsonObject("channels").get(channel);
        if (!channel.isEmpty() && max == null) {
            return Reply.fail("没有该频道");
        }
        List<Catalogue.Item> list = catalogue.where(it -> it.taobao() && it.hasCoupon()
                && (origin.isEmpty() || origin.equals(it.origin)) && it.pack.startsWith(pack)
                && (max == null || it.prePrice() <= max.getAsDouble())
                && (keyword.isEmpty() || Catalogue.score(it, keyword) > 0));
        boolean desc = !"1".equals(r.str("sortDirect"));
        switch (r.str("sort")) {
            case "1":
                Catalogue.sort(list, Catalogue.Item::prePrice, desc);
                break;
            case "3":
                Catalogue.sort(list, it -> it.sales, desc);
                break;
            case "4":
                Catalogue.sort(list, popularity(), desc);
                break;
            default:
                Catalogue.sort(list, it -> it.listedAt, desc);
        }
        return Reply.ok(r.state.page(beans(list), r.num("currentPage", 1), r.num("pageSize", 10)));
    }

    /** How often members opened, bought or shared an item, then its sales. */
    private Function<Catalogue.Item, Long> popularity() {
        return it -> promotion.records(it.id) * 100000000L + it.sales;
    }

    /** The Alimama coupon search: Taobao and Tmall items with a coupon, matching key when given. */
    private Reply searchAlimama(Request r) {
        List<Catalogue.Item> list = catalogue.search(r.str("key"), Catalogue.TAOBAO, Catalogue.TMALL);
        list.removeIf(it -> !it.hasCoupon());
        return Reply.ok(beans(Catalogue.page(list, r.num("toPage", 1), r.num("perPageSize", 20))));
    }

    /**
     * The Taobao goods search: key is a keyword, or an item link with id=..., which finds that item
     * alone. Filters start_price/end_price (price after coupon), has_coupon, is_tmall; sort is
     * field_des or field_asc with field tk_total_commi (commission times sales), total_sales, price,
     * tk_total_sales (members' buys and shares), tk_rate.
     */
    private Reply searchAlimama3(Request r) {
        String key = r.str("key");
        Matcher m = ITEM_ID.matcher(key);
        if (m.find()) {
            Catalogue.Item it = catalogue.find(m.group(1));
            if (it == null || !it.taobao()) {
                return Reply.fail("未找到该商品");
            }
            List<Map<String, Object>> one = new ArrayList<>();
            one.add(catalogue.bean(it));
            return Reply.ok(one);
        }
        List<Catalogue.Item> list = catalogue.search(key, Catalogue.TAOBAO, Catalogue.TMALL);
        boolean coupon = "true".equals(r.str("has_coupon")), tmall = "true".equals(r.str("is_tmall"));
        list.removeIf(it -> coupon && !it.hasCoupon() || tmall && !Catalogue.TMALL.equals(it.origin));
        Catalogue.priceRange(list, r.num("start_price", 0), r.num("end_price", 0));
        String sort = r.str("sort");
        boolean desc = !sort.endsWith("_asc");
        String field = sort.replaceAll("_(des|asc)$", "");
        switch (field) {
            case "tk_total_commi":
                Catalogue.sort(list, it -> catalogue.commission(it, "EstimateCommission") * it.sales, desc);
                break;
            case "total_sales":
                Catalogue.sort(list, it -> it.sales, desc);
                break;
            case "price":
                Catalogue.sort(list, Catalogue.Item::prePrice, desc);
                break;
            case "tk_total_sales":
                Catalogue.sort(list, popularity(), desc);
                break;
            case "tk_rate":
                Catalogue.sort(list, it -> it.rate, desc);
                break;
            default:
        }
        return Reply.ok(beans(Catalogue.page(list, r.num("toPage", 1), r.num("perPageSize", 20))));
    }

    /**
     * The PDD goods search: keyword, with_coupon, range_from/range_to (price after coupon); sort 0
     * best match, 1/2 commission rate up/down, 3/4 price up/down, 5/6 sales up/down.
     */
    private Reply searchPdd(Request r) {
        List<Catalogue.Item> list = catalogue.search(r.str("keyword"), Catalogue.PDD);
        if ("true".equals(r.str("with_coupon"))) {
            list.removeIf(it -> !it.hasCoupon());
        }
        Catalogue.priceRange(list, r.num("range_from", 0), r.num("range_to", 0));
        int sort = r.num("sort", 0);
        if (sort == 1 || sort == 2) {
            Catalogue.sort(list, it -> it.rate, sort == 2);
        } else if (sort == 3 || sort == 4) {
            Catalogue.sort(list, Catalogue.Item::prePrice, sort == 4);
        } else if (sort == 5 || sort == 6) {
            Catalogue.sort(list, it -> it.sales, sort == 6);
        }
        return Reply.ok(beans(Catalogue.page(list, r.num("currentPage", 1), r.num("pageSize", 20))));
    }

    /**
     * The JD goods search: keyword, priceFrom/priceTo (price after coupon), isCoupon 1; sortName
     * price, inOrderCount30Days (sales) or commissionShare with sort asc/desc. D: data (this page),
     * total (all matches).
     */
    private Reply searchJd(Request r) {
        List<Catalogue.Item> list = catalogue.search(r.str("keyword"), Catalogue.JD);
        if (r.num("isCoupon", 0) == 1) {
            list.removeIf(it -> !it.hasCoupon());
        }
        Catalogue.priceRange(list, r.num("priceFrom", 0), r.num("priceTo", 0));
        boolean desc = !"asc".equals(r.str("sort"));
        switch (r.str("sortName")) {
            case "price":
                Catalogue.sort(list, Catalogue.Item::prePrice, desc);
                break;
            case "inOrderCount30Days":
                Catalogue.sort(list, it -> it.sales, desc);
                break;
            case "commissionShare":
                Catalogue.sort(list, it -> it.rate, desc);
                break;
            default:
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("data", beans(Catalogue.page(list, r.num("pageIndex", 1), r.num("page_size", 20))));
        d.put("total", list.size());
        return Reply.ok(d);
    }

    /** The home banners (BannerBean): picture on this server and the topic page of the share site each opens. */
    private Reply banners(Request r) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : catalogue.data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", b.get("name").getAsString());
            row.put("type", b.get("type").getAsInt());
            row.put("title", b.get("title").getAsString());
            row.put("modul", b.get("modul").getAsString());
            row.put("imgURl", catalogue.image("banner/" + b.get("name").getAsString(), b.get("title").getAsString().hashCode() & 0xffffff));
            row.put("link", PromotionCommands.SHARE_SITE + "/topic?key="
                    + URLEncoder.encode(b.get("key").getAsString(), StandardCharsets.UTF_8));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /**
     * The Taobao description API (mtop.taobao.detail.getdesc, JSONP): data={"id":...} gives the item's
     * description pages, one picture each.
     */
    private void taobaoDesc(HttpExchange ex) throws IOException {
        String query = URLDecoder.decode(ex.getRequestURI().getRawQuery().replace("+", "%2B"), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?(\\d+)").matcher(query);
        Matcher cb = Pattern.compile("(?:^|&)callback=(\\w+)").matcher(query);
        Catalogue.Item it = m.find() ? catalogue.find(m.group(1)) : null;
        JsonObject out = new JsonObject();
        out.addProperty("api", "mtop.taobao.detail.getdesc");
        out.addProperty("v", "6.0");
        JsonArray ret = new JsonArray();
        JsonObject data = new JsonObject();
        if (it == null || !it.taobao()) {
            ret.add("FAIL_BIZ_ITEM_NOT_FOUND::宝贝不存在");
        } else {
            ret.add("SUCCESS::调用成功");
            JsonArray pages = new JsonArray();
            for (int k = 1; k <= 2; k++) {
                // description pictures lie on Taobao's picture host, which the app reads as https
                pages.add("<img size=750x750>//" + Backend.PICTURE_HOST + "/desc/" + it.id + "-" + k + ".jpg</img>");
            }
            JsonObject content = new JsonObject();
            content.add("pages", pages);
            data.add("wdescContent", content);
        }
        out.add("ret", ret);
        out.add("data", data);
        String body = (cb.find() ? cb.group(1) : "mtopjsonp1") + "(" + out + ")";
        Backend.send(ex, 200, "application/javascript; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** The PDD goods API (/api/oakstc/v15/goods/ID): name and gallery pictures of a PDD item. */
    private void pddGoods(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Catalogue.Item it = path.startsWith("/api/oakstc/v15/goods/") ? catalogue.find(path.substring(22)) : null;
        JsonObject out = new JsonObject();
        if (it == null || !Catalogue.PDD.equals(it.origin)) {
            out.addProperty("error_code", 40001);
            out.addProperty("error_msg", "商品不存在");
            Backend.send(ex, 404, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        out.addProperty("goods_id", it.id);
        out.addProperty("goods_name", it.name);
        out.addProperty("min_group_price", Catalogue.money(it.prePrice()));
        JsonArray gallery = new JsonArray();
        for (int k = 0; k < it.images.size(); k++) {
            JsonObject g = new JsonObject();
            g.addProperty("id", k + 1);
            g.addProperty("url", it.images.get(k));
            gallery.add(g);
        }
        out.add("gallery", gallery);
        Backend.send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
