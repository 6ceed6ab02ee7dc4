package com.dorratec.unicorn.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The goods catalogue of the backend stand-in, read from goods.json beside data.json: Taobao, Tmall,
 * PDD and JD items with their coupons, the coupon categories (packs), home banners and share poster
 * backgrounds. Each item's three pictures are small solid PNGs this server serves under files/goods/;
 * the price after coupon, coupon validity and commissions are worked out from the item.
 */
class Catalogue {

    static final String TAOBAO = "TaoBao", TMALL = "Tmall", PDD = "Pdd", JD = "JDCOM";
    private static final long DAY = 86400000L;
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /** One item as goods.json gives it (days are counted from today); the rest is worked out. */
    static class Item {
        String id;
        /*** TaoBao, Tmall, Pdd or JDCOM */
        String origin;
        String name;
        String shop;
        /*** category code of packs */
        String pack;
        /*** 满减 (with a coupon) or 优惠 (without) */
        String type;
        /*** coupon id, "" when none */
        String coupon;
        /*** share text of the one-key share feed, null when the item is not in it */
        String recommend;
        double price;
        double amount;
        /*** commission rate in percent */
        double rate;
        int sales;
        int couponStart;
        int couponEnd;
        int listed;
        transient long validFrom;
        transient long validTo;
        transient long listedAt;
        transient String text;
        transient List<String> images;

        boolean taobao() {
            return TAOBAO.equals(origin) || TMALL.equals(origin);
        }

        /** The coupon exists and today lies in its validity. */
        boolean hasCoupon() {
            long now = System.currentTimeMillis();
            return !coupon.isEmpty() && amount > 0 && now >= validFrom && now < validTo;
        }

        double couponAmount() {
            return hasCoupon() ? amount : 0;
        }

        /** 券后价 */
        double prePrice() {
            return round(price - couponAmount());
        }

        String detailUrl() {
            switch (origin) {
                case TMALL:
                    return "https://detail.tmall.com/item.htm?id=" + id;
                case PDD:
                    return "https://mobile.yangkeduo.com/goods.html?goods_id=" + id;
                case JD:
                    return "https://item.jd.com/" + id + ".html";
                default:
                    return "https://item.taobao.com/item.htm?id=" + id;
            }
        }

        /** The link that takes the coupon and then shows the item; "" without a coupon. */
        String couponUrl() {
            if (!hasCoupon()) {
                return "";
            }
            switch (origin) {
                case PDD:
                    return "https://mobile.yangkeduo.com/duo_coupon_landing.html?goods_id=" + id + "&coupon=" + coupon;
                case JD:
                    return "https://coupon.m.jd.com/coupons/show.action?key=" + coupon + "&to=item.jd.com/" + id + ".html";
                default:
                    return "https://uland.taobao.com/coupon/edetail?activityId=" + coupon + "&itemId=" + id;
            }
        }
    }

    final List<Item> items = new ArrayList<>();
    final JsonObject data;
    private final Backend backend;
    private final Map<String, String> packNames = new LinkedHashMap<>();

    Catalogue(Backend backend) throws IOException {
        this.backend = backend;
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("unicorn.serverDir",
                "stubs/server"), "goods.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("packs")) {
            JsonObject p = e.getAsJsonObject();
            packNames.put(p.get("pack").getAsString(), p.get("name").getAsString());
            for (JsonElement c : p.getAsJsonArray("childList")) {
                packNames.put(c.getAsJsonObject().get("pack").getAsString(), c.getAsJsonObject().get("name").getAsString());
            }
        }
        long today = System.currentTimeMillis() / DAY * DAY;
        for (JsonElement e : data.getAsJsonArray("items")) {
            Item it = backend.gson.fromJson(e, Item.class);
            it.validFrom = today + it.couponStart * DAY;
            it.validTo = today + (it.couponEnd + 1) * DAY;
            it.listedAt = System.currentTimeMillis() - it.listed * DAY;
            it.text = (it.name + " " + it.shop + " " + packNames.get(it.pack.substring(0, 2)) + " "
                    + packNames.get(it.pack)).toLowerCase(Locale.ROOT);
            it.images = new ArrayList<>();
            int rgb = (it.id.hashCode() & 0x7f7f7f) | 0x404040;
            for (int k = 1; k <= 3; k++) {
                it.images.add(image("goods/" + it.id + "-" + k, (rgb + (k - 1) * 0x182030) & 0xffffff));
            }
            items.add(it);
        }
    }

    /** Stores a solid 48x48 PNG at files/NAME.png and gives its URL on this server. */
    String image(String name, int rgb) throws IOException {
        String path = "files/" + name + ".png";
        backend.state.files.put(path, Backend.png(rgb));
        return backend.url(path);
    }

    /** The item of this id, or null. */
    Item find(String id) {
        for (Item it : items) {
            if (it.id.equals(id)) {
                return it;
            }
        }
        return null;
    }

    /** The category name of a pack code, or null. */
    String packName(String pack) {
        return packNames.get(pack);
    }

    /** A commission of the item: its price after coupon times its rate times the share of this kind. */
    double commission(Item it, String kind) {
        return round(it.prePrice() * it.rate / 100 * data.getAsJsonObject("shares").get(kind).getAsDouble());
    }

    /** The item with the keys of the goods search answers (the app's CouponBean). */
    Map<String, Object> bean(Item it) {
        boolean coupon = it.hasCoupon();
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", it.id);
        b.put("name", it.name);
        b.put("origin", it.origin);
        b.put("type", coupon ? it.type : "优惠");
        b.put("price", it.price);
        b.put("amount", it.couponAmount());
        b.put("discount", it.price > 0 ? Math.round(it.prePrice() / it.price * 100) / 10.0 : 10.0);
        b.put("sales", it.sales);
        b.put("smallImages", it.images.get(0));
        b.put("shop", it.shop);
        b.put("seller", it.shop);
        b.put("shopid", shopId(it));
        b.put("validstart", coupon ? date(it.validFrom, "yyyy-MM-dd") : "");
        b.put("validend", coupon ? date(it.validTo - DAY, "yyyy-MM-dd") : "");
        b.put("commissionrate", money(it.rate));
        b.put("shelfdtt", date(it.listedAt, "yyyy-MM-dd HH:mm:ss"));
        for (String kind : new String[]{"EstimateCommission", "ShareCommission", "OuterCommission"}) {
            b.put(kind, money(commission(it, kind)));
        }
        b.put("coupon", coupon ? it.coupon : "");
        b.put("couponId", coupon ? it.coupon : "");
        b.put("couponUrl", it.couponUrl());
        b.put("shareUrl", coupon ? it.couponUrl() : it.detailUrl());
        b.put("detailUrl", it.detailUrl());
        return b;
    }

    static String shopId(Item it) {
        return String.valueOf((it.shop.hashCode() & 0x7fffffff) % 900000000L + 100000000L);
    }

    /**
     * How well a keyword matches the item's name, shop and category, from 0 (not at all) to 1: Latin
     * words count when found whole, Chinese by pairs of characters, and two thirds must be found. A
     * leading 新品 asks for items listed within the last 30 days.
     */
    static double score(Item it, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT).trim();
        if (k.startsWith("新品")) {
            if (it.listed > 30) {
                return 0;
            }
            k = k.substring(2).trim();
        }
        int found = 0, total = 0;
        for (String run : k.split("\\s+|(?<=\\p{IsHan})(?=\\P{IsHan})|(?<=\\P{IsHan})(?=\\p{IsHan})")) {
            if (run.length() > 1 && Character.UnicodeScript.of(run.codePointAt(0)) == Character.UnicodeScript.HAN) {
                for (int i = 0; i + 2 <= run.length(); i++) {
                    total++;
                    found += it.text.contains(run.substring(i, i + 2)) ? 1 : 0;
                }
            } else if (!run.isEmpty()) {
                total++;
                found += it.text.contains(run) ? 1 : 0;
            }
        }
        if (total == 0) {
            return 1;
        }
        return found * 3 >= total * 2 ? (double) found / total : 0;
    }

    /** The items of these origins (all when none given) that match the keyword, best match first, then by sales. */
    List<Item> search(String keyword, String... origins) {
        List<Item> out = new ArrayList<>();
        final Map<Item, Double> scores = new LinkedHashMap<>();
        for (Item it : items) {
            boolean origin = origins.length == 0;
            for (String o : origins) {
                origin |= o.equals(it.origin);
            }
            double s = origin ? score(it, keyword == null ? "" : keyword) : 0;
            if (s > 0) {
                scores.put(it, s);
                out.add(it);
            }
        }
        out.sort(Comparator.comparing((Item it) -> -scores.get(it)).thenComparing(it -> -it.sales));
        return out;
    }

    /** Sorts by a key, descending or ascending; equal keys keep their order. */
    static <K extends Comparable<K>> void sort(List<Item> list, java.util.function.Function<Item, K> key, boolean desc) {
        Comparator<Item> by = Comparator.comparing(key);
        list.sort(desc ? by.reversed() : by);
    }

    /** Keeps the items whose price after coupon lies within from..to (0: no bound). */
    static void priceRange(List<Item> list, double from, double to) {
        list.removeIf(it -> from > 0 && it.prePrice() < from || to > 0 && it.prePrice() > to);
    }

    /** Page (from 1) of size rows; empty past the end. */
    static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.min(rows.size(), (Math.max(1, page) - 1) * Math.max(1, size));
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Math.max(1, size))));
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static String date(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** n letters and digits worked out from the text: the same text always gives the same code. */
    static String code(String text, int n) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < n; i++) {
                s.append(CHARS.charAt((h[i] & 0xff) % CHARS.length()));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Taobao password (淘口令) of a link: ￥, 11 letters or digits, ￥. */
    static String token(String url) {
        return "￥" + code(url, 11) + "￥";
    }

    /** An RGB PNG of w x h pixels (0xRRGGBB each, row by row). */
    static byte[] png(int w, int h, int[] pixels) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                raw.write(p >> 16);
                raw.write(p >> 8);
                raw.write(p);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] head = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array();
        chunk(out, "IHDR", head);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The packs (categories) of this parent ("" for the top), each with its childList. */
    JsonArray packs(String parent) {
        JsonArray top = data.getAsJsonArray("packs");
        if (parent == null || parent.isEmpty()) {
            return top;
        }
        for (JsonElement e : top) {
            if (parent.equals(e.getAsJsonObject().get("pack").getAsString())) {
                return e.getAsJsonObject().getAsJsonArray("childList");
            }
        }
        return new JsonArray();
    }

    /** The items that pass the filter, in catalogue order. */
    List<Item> where(java.util.function.Predicate<Item> keep) {
        List<Item> out = new ArrayList<>();
        for (Item it : items) {
            if (keep.test(it)) {
                out.add(it);
            }
        }
        return out;
    }
}
