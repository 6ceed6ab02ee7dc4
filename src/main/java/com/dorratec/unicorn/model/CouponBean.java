/*
 * Describes one goods item and its coupon, filled by Gson from a JSON object through the keys
 * named on each field, and turned into a list by arrayFromData. Setters let later steps overwrite
 * fields on the same bean. Two getters derive display text: the price after the coupon and a
 * compact monthly sales figure. All fields are strings or primitives, so the bean goes through
 * Java serialization as a whole.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One goods item with its coupon, as the goods searches, the collect history and the
 * station goods answer it (the keys are those of the goods search answers).
 * couponToken, couponUrl, sharewrite and shortUrl are also filled later from the convert answer.
 */
public class CouponBean implements Serializable {

    /*** 商品 id */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /*** TaoBao, Tmall, JDCOM, VIPCOM or Pdd */
    @SerializedName("origin")
    private String origin;
    /*** 券类型; "优惠" is a discount without a coupon */
    @SerializedName("type")
    private String type;
    /*** 原价 */
    @SerializedName("price")
    private double price;
    /*** 券额 */
    @SerializedName("amount")
    private double amount;
    @SerializedName("discount")
    private double discount;
    /*** 月销量 */
    @SerializedName("sales")
    private int sales;
    /**
     * The JSON key differs from the field name: renaming the field is harmless, but the key must
     * stay smallImages for the picture url to be read.
     */
    @SerializedName("smallImages")
    private String pictureUrl;
    @SerializedName("shop")
    private String shop;
    @SerializedName("seller")
    private String seller;
    @SerializedName("shopid")
    private String shopid;
    @SerializedName("validstart")
    private String validstart;
    /**
     * Gson matches keys case-sensitively, so it is the lower-case validend key that fills
     * validEnd.
     */
    @SerializedName("validend")
    private String validEnd;
    @SerializedName("commissionrate")
    private String commissionRate;
    @SerializedName("shelfdtt")
    private String shelfdtt;
    /**
     * These three keys start with a capital letter, unlike the others. The commission figures stay
     * strings as the server sends them, so a caller must parse them before any sum.
     */
    @SerializedName("EstimateCommission")
    private String estimateCommission;
    @SerializedName("ShareCommission")
    private String shareCommission;
    @SerializedName("OuterCommission")
    private String outerCommission;
    /*** 券 id */
    @SerializedName("coupon")
    private String coupon;
    /**
     * Read separately from coupon above; both have only getters, so only the JSON sets them.
     */
    @SerializedName("couponId")
    private String couponId;
    /*** 淘口令 */
    @SerializedName("couponToken")
    private String couponToken;
    @SerializedName("couponUrl")
    private String couponUrl;
    @SerializedName("shareUrl")
    private String shareUrl;
    @SerializedName("detailUrl")
    private String detailUrl;
    @SerializedName("sharewrite")
    private String sharewrite;
    @SerializedName("shortUrl")
    private String shortUrl;

    /**
     * An anonymous TypeToken subclass gives Gson the element type ArrayList<CouponBean>. A null or
     * empty string returns null, and keys missing from an element leave strings null and numbers
     * 0.
     */
    public static List<CouponBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<CouponBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public String getSeller() {
        return seller;
    }

    /**
     * seller and shopid have getters only, so only the JSON sets them.
     */
    public String getShopid() {
        return shopid;
    }

    public String getValidstart() {
        return validstart;
    }

    public void setValidstart(String validstart) {
        this.validstart = validstart;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public String getCommissionRate() {
        return commissionRate;
    }

    public void setCommissionRate(String commissionRate) {
        this.commissionRate = commissionRate;
    }

    public String getShelfdtt() {
        return shelfdtt;
    }

    public void setShelfdtt(String shelfdtt) {
        this.shelfdtt = shelfdtt;
    }

    public String getEstimateCommission() {
        return estimateCommission;
    }

    public void setEstimateCommission(String estimateCommission) {
        this.estimateCommission = estimateCommission;
    }

    public String getShareCommission() {
        return shareCommission;
    }

    public void setShareCommission(String shareCommission) {
        this.shareCommission = shareCommission;
    }

    public String getOuterCommission() {
        return outerCommission;
    }

    public void setOuterCommission(String outerCommission) {
        this.outerCommission = outerCommission;
    }

    public String getCoupon() {
        return coupon;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getCouponToken() {
        return couponToken;
    }

    public void setCouponToken(String couponToken) {
        this.couponToken = couponToken;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setSharewrite(String sharewrite) {
        this.sharewrite = sharewrite;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    /**
     * 券后价: the price less the coupon, for example "19.90".
     */
    public String getPrePrice() {
        // Locale.US keeps a dot as the decimal separator on every device, and %.2f rounds half up
        // to two places: price 29.9 with amount 10 gives 19.9, printed as "19.90". A bean without
        // a coupon amount (0) shows its full price.
        return String.format(Locale.US, "%.2f", price - amount);
    }

    /**
     * The monthly sales for a label: "8650", or "1.2万" from ten thousand on.
     */
    public String getSalesString() {
        // The cut-off is inclusive: 9999 stays "9999", while 10000 becomes "1.0万".
        if (sales >= 10000) {
            // Dividing by 10000.0 keeps the fraction that integer division would drop, and %.1f
            // rounds it: 12345 gives 1.2345, shown as "1.2万"; 99960 gives 9.996, shown as "10.0万".
            return String.format(Locale.US, "%.1f万", sales / 10000.0);
        }
        return String.valueOf(sales);
    }
}
