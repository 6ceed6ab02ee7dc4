package com.dorratec.unicorn.server;

import com.google.gson.JsonArray;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Promotion commands of the backend stand-in: Taobao passwords (淘口令), the member's promotion links
 * for Taobao (after Taobao authorisation), PDD and JD, the goods a member opened, bought or shared
 * (SetCollect*) and their browsing history, the one-key share feed, and the share posters with the
 * member's invitation QR code. It also serves the share site (www.share-site.example) through the
 * proxy: goods share pages, invitation pages and topic pages of the home banners.
 */
class PromotionCommands {

    static final String SHARE_SITE = "http://www.share-site.example";

    /** A goods a member opened (type 2), bought (3) or shared (4), as CouponBean keys. */
    private static class Record {
        String member;
        int type;
        String id;
        Map<String, Object> bean;
    }

    private final Catalogue catalogue;
    private final List<Record> records = new ArrayList<>();
    /*** Taobao session keys given through SaveScPublisherInfo, by member number */
    private final Map<String, String> publisherKeys = new HashMap<>();

    private PromotionCommands(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    static PromotionCommands register(Backend b, Catalogue catalogue) {
        PromotionCommands p = new PromotionCommands(catalogue);
        b.command("Tpwd2", false, p::tpwd2);
        b.command("Tpwd3", false, p::tpwd3);
        b.command("TbkItemConvertUrl", true, p::convert);
        b.command("SaveScPublisherInfo", true, p::savePublisher);
        b.command("CreateShotLink_PDD", true, p::pddLink);
        b.command("BySubUnionid_JDCOM", true, p::jdLink);
        b.command("SetCollect", true, r -> {
            for (Catalogue.Item it : catalogue.items) {
                if (r.has("coupon") && r.str("coupon").equals(it.coupon)) {
                    return p.collect(r, it.id, catalogue.bean(it));
                }
            }
            return Reply.fail("优惠券不存在");
        });
        b.command("SetCollect2", true, r -> p.collect(r, r.str("id"), p.sentBean(r)));
        b.command("SetCollect5", true, r -> p.collect(r, r.str("id"), p.sentBean(r)));
        b.command("CollectList", true, p::collectList);
        b.command("GetOnekeyExtension", true, p::extension);
        b.command("ShareBackDropQrCodeUrl", false, p::posters);
        b.command("ShareQRCode", false, p::poster);
        b.host("www.share-site.example", ex -> p.shareSite(b, ex));
        return p;
    }

    /** How many records (opened, bought, shared) all members have of an item. */
    long records(String id) {
        return records.stream().filter(rec -> rec.id.equals(id)).count();
    }

    /** The member's pid: promotion links carry it so that orders count for the member. */
    private static String pid(Member m) {
        return "mm_" + (m == null ? "0" : m.number);
    }

    /** The member's link to an item: its coupon link (or the item) with the member's pid. */
    static String promoUrl(Catalogue.Item it, String id, Member m) {
        String url = it == null ? "https://item.taobao.com/item.htm?id=" + id
                : it.hasCoupon() ? it.couponUrl() : it.detailUrl();
        return url + (url.contains("?") ? "&" : "?") + "pid=" + pid(m);
    }

    /** The page that shares an item for a member; opened in the app, ?key= searches for it. */
    static String shareUrl(Catalogue.Item it, String id, String name, Member m) {
        return SHARE_SITE + "/goods/" + id + "/" + (m == null ? "" : m.account) + "?key="
                + URLEncoder.encode(it == null ? name : it.name, StandardCharsets.UTF_8);
    }

    /** The page that invites others with the member's invitation code. */
    static String inviteUrl(String account) {
        return SHARE_SITE + "/invite/" + account;
    }

    /** A 2-in-1 password: D token and url (the coupon and item link of the account's member). */
    private Reply tpwd2(Request r) {
        String id = r.str("id");
        if (id.isEmpty()) {
            return Reply.fail("商品id不能为空");
        }
        String url = promoUrl(catalogue.find(id), id, r.state.member(r.str("account")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", Catalogue.token(url));
        d.put("url", url);
        return Reply.ok(d);
    }

    /** A coupon password: D pwd for couponurl, or for the item's coupon link. */
    private Reply tpwd3(Request r) {
        String url = r.str("couponurl");
        if (url.isEmpty() && r.has("itemid")) {
            url = promoUrl(catalogue.find(r.str("itemid")), r.str("itemid"), null);
        }
        if (url.isEmpty()) {
            return Reply.fail("参数错误");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("pwd", Catalogue.token(url));
        return Reply.ok(d);
    }

    /** Converts a Taobao item to the member's promotion link (GoodsInfoBean); S = -20 before Taobao authorisation. */
    private Reply convert(Request r) {
        if (!r.member.aliBaiChuan) {
            return new Reply(Backend.TAOBAO_AUTH, "请先授权淘宝账号", null);
        }
        Catalogue.Item it = catalogue.find(r.str("id"));
        if (it == null || !it.taobao()) {
            return Reply.fail("商品不存在或已下架");
        }
        String url = promoUrl(it, it.id, r.member), token = Catalogue.token(url);
        Map<String, Object> shop = new LinkedHashMap<>();
        shop.put("ShopType", Catalogue.TMALL.equals(it.origin) ? "B" : "C");
        shop.put("SellerNick", it.shop);
        shop.put("UserId", Long.parseLong(Catalogue.shopId(it)));
        shop.put("ShopTitle", it.shop);
        shop.put("PictUrl", it.images.get(0));
        shop.put("ShopUrl", "https://shop" + Catalogue.shopId(it) + ".taobao.com");
        shop.put("ClickUrl", "https://shop" + Catalogue.shopId(it) + ".taobao.com?pid=" + pid(r.member));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("couponname", it.name);
        d.put("price", it.price);
        d.put("amount", it.couponAmount());
        d.put("zkprice", it.prePrice());
        d.put("shop", shop);
        d.put("tpwd", token);
        d.put("short_url", "https://s.click.taobao.com/" + Catalogue.code("short:" + url, 7));
        d.put("coupon_url", url);
        d.put("sharewrite", shareText(it, token, null));
        d.put("smallimages", it.images);
        d.put("sharetitle", it.name);
        return Reply.ok(d);
    }

    /** The text a member shares for an item: name, prices, and the password or the link to order. */
    private static String shareText(Catalogue.Item it, String token, String link) {
        StringBuilder s = new StringBuilder("【").append(it.name).append("】\n");
        if (it.recommend != null) {
            s.append(it.recommend).append('\n');
        }
        s.append("【原价】￥").append(Catalogue.money(it.price)).append('\n');
        if (it.hasCoupon()) {
            s.append("【券后价】￥").append(Catalogue.money(it.prePrice())).append('\n');
        }
        return s.append(token != null ? "复制这条信息" + token + "，打开【手机淘宝】即可领券购买" : "下单链接：" + link).toString();
    }

    /** Saves the Taobao session key of the member's authorisation; from then on TbkItemConvertUrl converts. */
    private Reply savePublisher(Request r) {
        if (!r.has("sessionKey")) {
            return Reply.fail("淘宝授权失败，请重试");
        }
        publisherKeys.put(r.member.number, r.str("sessionKey"));
        r.member.aliBaiChuan = true;
        return Reply.ok("淘宝授权成功");
    }

    /** The member's PDD links of an item: pddUrl (a share page when shareFlag) and pddShortUrl. */
    private Reply pddLink(Request r) {
        Catalogue.Item it = catalogue.find(r.str("productId"));
        if (it == null || !Catalogue.PDD.equals(it.origin)) {
            return Reply.fail("商品不存在");
        }
        boolean share = "true".equals(r.str("shareFlag"));
        String url = "https://mobile.yangkeduo.com/" + (share ? "goods.html" : "duo_coupon_landing.html")
                + "?goods_id=" + it.id + "&pid=" + pid(r.member) + (it.hasCoupon() ? "&coupon=" + it.coupon : "");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("pddUrl", url);
        d.put("pddShortUrl", "https://p.pinduoduo.com/" + Catalogue.code(url, 8));
        return Reply.ok(d);
    }

    /** The member's JD union link of the item whose page materialId is, through couponUrl when given. */
    private Reply jdLink(Request r) {
        for (Catalogue.Item it : catalogue.items) {
            if (Catalogue.JD.equals(it.origin) && r.str("materialId").equals(it.detailUrl())) {
                return Reply.ok("https://u.jd.com/" + Catalogue.code(r.str("materialId") + r.str("couponUrl") + pid(r.member), 7));
            }
        }
        return Reply.fail("商品不存在");
    }

    /** The goods a SetCollect2/5 call describes: the catalogue's item, else the fields sent. */
    private Map<String, Object> sentBean(Request r) {
        Catalogue.Item it = catalogue.find(r.str("id"));
        Map<String, Object> b;
        if (it != null) {
            b = catalogue.bean(it);
        } else {
            b = new LinkedHashMap<>();
            String[] keys = {"id", "id", "name", "name", "origin", "origin", "type", "couponType", "price", "price",
                    "amount", "amount", "discount", "discount", "sales", "sales", "smallImages", "pictureurl",
                    "shop", "shop", "seller", "seller", "validstart", "validstart", "validend", "validend",
                    "commissionrate", "commissionrate", "shelfdtt", "shelfdtt", "couponUrl", "couponurl",
                    "detailUrl", "detailurl"};
            for (int i = 0; i < keys.length; i += 2) {
                b.put(keys[i], r.str(keys[i + 1]));
            }
            b.put("price", toNumber(r.str("price")));
            b.put("amount", toNumber(r.str("amount")));
            b.put("discount", toNumber(r.str("discount")));
            b.put("sales", (int) toNumber(r.str("sales")));
        }
        if (r.has("coupontoken")) {
            b.put("couponToken", r.str("coupontoken"));
        }
        return b;
    }

    private static double toNumber(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Records that the member opened (type 2), bought (3) or shared (4) a goods; an earlier record of
     * the same goods and type gives way. A share answers the share page: SetCollect5 as {url},
     * SetCollect2 as the url itself.
     */
    private Reply collect(Request r, String id, Map<String, Object> bean) {
        int type = r.num("type", 0);
        if (type < 2 || type > 4 || id.isEmpty()) {
            return Reply.fail("参数错误");
        }
        records.removeIf(rec -> rec.member.equals(r.member.number) && rec.type == type && rec.id.equals(id));
        Record rec = new Record();
        rec.member = r.member.number;
        rec.type = type;
        rec.id = id;
        rec.bean = bean;
        records.add(rec);
        if (type != 4) {
            return Reply.ok(null, "记录成功");
        }
        String url = shareUrl(catalogue.find(id), id, String.valueOf(bean.get("name")), r.member);
        if ("SetCollect5".equals(r.c)) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("url", url);
            return Reply.ok(d);
        }
        return Reply.ok(url);
    }

    /** The member's records of a type (all when none), newest first, paged. */
    private Reply collectList(Request r) {
        int type = r.num("type", 0);
        List<Object> rows = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            Record rec = records.get(i);
            if (rec.member.equals(r.member.number) && (type == 0 || rec.type == type)) {
                rows.add(rec.bean);
            }
        }
        return Reply.ok(r.state.page(rows, r.num("currentPage", 1), r.num("pageSize", 10)));
    }

    /**
     * The one-key share feed (ExtensionBean): the catalogue's recommended goods, newest listed first,
     * with the member's commission, share text and link, and how often members shared each.
     */
    private Reply extension(Request r) {
        List<Catalogue.Item> list = catalogue.where(it -> it.recommend != null);
        Catalogue.sort(list, it -> it.listedAt, true);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Catalogue.Item it : Catalogue.page(list, r.num("currentPage", 1), r.num("pageSize", 10))) {
            String url = it.taobao() ? promoUrl(it, it.id, r.member) : shareUrl(it, it.id, it.name, r.member);
            String token = it.taobao() ? Catalogue.token(url) : "";
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("commission", catalogue.commission(it, "ShareCommission"));
            d.put("origin", it.origin);
            d.put("content", shareText(it, it.taobao() ? token : null, url));
            d.put("shareamount", records.stream().filter(rec -> rec.type == 4 && rec.id.equals(it.id)).count());
            d.put("extensionurl", url);
            d.put("tpwd", token);
            d.put("pictureurl", it.images);
            out.add(d);
        }
        return Reply.ok(out);
    }

    /** The poster backgrounds (ShareImgBean): each backimg with its picture, and the account's invitation link. */
    private Reply posters(Request r) throws IOException {
        List<Map<String, Object>> imgs = new ArrayList<>();
        for (com.google.gson.JsonElement e : catalogue.data.getAsJsonArray("posters")) {
            String name = e.getAsString();
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("backimg", name);
            img.put("backurl", catalogue.image("poster/" + name, posterColor(name)));
            imgs.add(img);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("qrCodeUrl", inviteUrl(r.str("account")));
        d.put("ImgUrls", imgs);
        return Reply.ok(d);
    }

    private static int posterColor(String name) {
        return (name.hashCode() * 0x9E3779B1 & 0x7f7f7f) | 0x808080;
    }

    /** The share poster PNG for d = [account, backimg]: the background with the account's invitation QR code. */
    private Reply poster(Request r) throws IOException, WriterException {
        JsonArray d = r.d.isJsonArray() ? r.d.getAsJsonArray() : new JsonArray();
        if (d.size() < 2 || r.state.member(d.get(0).getAsString()) == null
                || !catalogue.data.getAsJsonArray("posters").contains(d.get(1))) {
            return Reply.fail("参数错误");
        }
        int w = 270, h = 480, size = 180, left = (w - size) / 2, top = h - size - 40;
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, posterColor(d.get(1).getAsString()));
        BitMatrix qr = new QRCodeWriter().encode(inviteUrl(d.get(0).getAsString()), BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[(top + y) * w + left + x] = qr.get(x, y) ? 0x000000 : 0xffffff;
            }
        }
        return Reply.ok(Catalogue.png(w, h, pixels));
    }

    /**
     * The share site: /goods/ID/ACCOUNT (an item shared by a member, with the member's password or
     * link), /invite/ACCOUNT (invitation code and the app's download) and /topic?key=... (goods
     * matching the key, each linking to its item page).
     */
    private void shareSite(Backend b, HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String query = ex.getRequestURI().getRawQuery();
        String key = query == null || !query.startsWith("key=") ? "" : URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        synchronized (b.state) {
            Member m = path.length > 3 ? b.state.member(path[3]) : null;
            Catalogue.Item it = path.length > 2 ? catalogue.find(path[2]) : null;
            if (path.length > 2 && "goods".equals(path[1]) && it != null) {
                String url = it.taobao() ? promoUrl(it, it.id, m) : it.hasCoupon() ? it.couponUrl() : it.detailUrl();
                html.append("<img src=\"").append(it.images.get(0)).append("\"><pre>")
                        .append(shareText(it, it.taobao() ? Catalogue.token(url) : null, url)).append("</pre>");
            } else if (path.length > 2 && "invite".equals(path[1]) && b.state.member(path[2]) != null) {
                html.append("<p>邀请码：").append(path[2]).append("</p><a href=\"").append(b.url("download/"
                        + b.state.data.getAsJsonObject("version").get("apk").getAsString())).append("\">下载APP</a>");
            } else if (path.length > 1 && "topic".equals(path[1])) {
                for (Catalogue.Item i : catalogue.search(key)) {
                    html.append("<p><a href=\"").append(i.detailUrl()).append("\">").append(i.name).append(" ￥")
                            .append(Catalogue.money(i.prePrice())).append("</a></p>");
                }
            } else {
                Backend.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
        }
        Backend.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
