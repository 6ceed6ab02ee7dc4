/*
 * Carries one goods record parsed from JSON by Gson: prices, coupon and share fields, image URLs,
 * and a nested ShopBean for the seller. objectFromData is the only factory, and there is no list
 * variant here. The numeric fields are primitive doubles, so missing keys read as 0.0, while
 * object, string and list fields stay null when absent.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsInfoBean {

    @SerializedName("couponname")
    private String couponname;
    /**
     * price, amount and zkprice are stored independently, and nothing in this class derives one
     * from another.
     */
    @SerializedName("price")
    private double price;
    @SerializedName("amount")
    private double amount;
    @SerializedName("zkprice")
    private double zkprice;
    @SerializedName("shop")
    private ShopBean shop;
    @SerializedName("tpwd")
    private String tpwd;
    @SerializedName("short_url")
    private String short_url;
    @SerializedName("coupon_url")
    private String coupon_url;
    @SerializedName("sharewrite")
    private String sharewrite;
    @SerializedName("smallimages")
    private List<String> smallimages;
    @SerializedName("sharetitle")
    private String sharetitle;

    public static GoodsInfoBean objectFromData(String str) {

        return new Gson().fromJson(str, GoodsInfoBean.class);
    }

    public String getCouponname() {
        return couponname;
    }

    public void setCouponname(String couponname) {
        this.couponname = couponname;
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

    /**
     * There are two setAmount overloads. An int argument selects this one and widens to the double
     * field, so setAmount(3) stores 3.0.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getZkprice() {
        return zkprice;
    }

    public void setZkprice(double zkprice) {
        this.zkprice = zkprice;
    }

    public ShopBean getShop() {
        return shop;
    }

    public void setShop(ShopBean shop) {
        this.shop = shop;
    }

    public String getTpwd() {
        return tpwd;
    }

    public void setTpwd(String tpwd) {
        this.tpwd = tpwd;
    }

    public String getShort_url() {
        return short_url;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public String getCoupon_url() {
        return coupon_url;
    }

    public void setCoupon_url(String coupon_url) {
        this.coupon_url = coupon_url;
    }

    public String getSharewrite() {
        return sharewrite;
    }

    public void setSharewrite(String sharewrite) {
        this.sharewrite = sharewrite;
    }

    public List<String> getSmallimages() {
        return smallimages;
    }

    public void setSmallimages(List<String> smallimages) {
        this.smallimages = smallimages;
    }

    /**
     * Takes double arguments such as 2.5. A long argument also resolves here, because long widens
     * to double but not to int.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public static class ShopBean {

        @SerializedName("ShopType")
        private String ShopType;
        @SerializedName("SellerNick")
        private String SellerNick;
        /**
         * Stored as a double, so Gson accepts any numeric id. Integers above 2^53 cannot all be
         * held exactly.
         */
        @SerializedName("UserId")
        private double UserId;
        @SerializedName("ShopTitle")
        private String ShopTitle;
        @SerializedName("PictUrl")
        private String PictUrl;
        @SerializedName("ShopUrl")
        private String ShopUrl;
        @SerializedName("ClickUrl")
        private String ClickUrl;

        public String getClickUrl() {
            return ClickUrl;
        }

        /**
         * The lowercase parameter differs from the capitalized field, so the bare assignment
         * reaches the field without this.
         */
        public void setClickUrl(String clickUrl) {
            ClickUrl = clickUrl;
        }

        public String getPictUrl() {
            return PictUrl;
        }

        public void setPictUrl(String pictUrl) {
            PictUrl = pictUrl;
        }

        public String getSellerNick() {
            return SellerNick;
        }

        public void setSellerNick(String sellerNick) {
            SellerNick = sellerNick;
        }

        public String getShopTitle() {
            return ShopTitle;
        }

        public void setShopTitle(String shopTitle) {
            ShopTitle = shopTitle;
        }

        public String getShopType() {
            return ShopType;
        }

        public void setShopType(String shopType) {
            ShopType = shopType;
        }

        public String getShopUrl() {
            return ShopUrl;
        }

        public void setShopUrl(String shopUrl) {
            ShopUrl = shopUrl;
        }

        public double getUserId() {
            return UserId;
        }

        /**
         * Takes an int and widens it into the double field, so setUserId(42) stores 42.0, which
         * getUserId returns as a double.
         */
        public void setUserId(int userId) {
            UserId = userId;
        }
    }
}
