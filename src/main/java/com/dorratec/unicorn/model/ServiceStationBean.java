/*
 * Holds one service station application parsed by Gson. It covers the applicant and phone, a
 * referral phone and code, region values with their names, store, address, two image URLs, a state
 * number, an order number and a shop id. It implements Serializable, so an instance can travel
 * through Java serialization, such as an Android Intent extra, because every field is a String or
 * an int. The factories parse one object or a list, and the accessors store and return values
 * unchanged.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping fields changes it and makes earlier serialized forms unreadable.
 */
public class ServiceStationBean implements Serializable {

    /**
     * ApplyId
     * Applicant
     * Phone
     * IntroducePhone
     * IntroduceCode
     * Province
     * City
     * Town
     * Store
     * ProvinceName
     * CityName
     * TownName
     * Address
     * PositiveUrl
     * OppositeUrl
     * State
     * OrdeNum
     * ShopId
     */

    @SerializedName("ApplyId")
    private String ApplyId;
    @SerializedName("Applicant")
    private String Applicant;
    @SerializedName("Phone")
    private String Phone;
    @SerializedName("IntroducePhone")
    private String IntroducePhone;
    @SerializedName("IntroduceCode")
    private String IntroduceCode;
    /**
     * Province, City and Town are stored separately from ProvinceName, CityName and TownName.
     * Setting one does not update its counterpart.
     */
    @SerializedName("Province")
    private String Province;
    @SerializedName("City")
    private String City;
    @SerializedName("Town")
    private String Town;
    @SerializedName("Store")
    private String Store;
    @SerializedName("ProvinceName")
    private String ProvinceName;
    @SerializedName("CityName")
    private String CityName;
    @SerializedName("TownName")
    private String TownName;
    @SerializedName("Address")
    private String Address;
    /**
     * PositiveUrl and OppositeUrl are plain strings, and nothing here checks their format.
     */
    @SerializedName("PositiveUrl")
    private String PositiveUrl;
    @SerializedName("OppositeUrl")
    private String OppositeUrl;
    /**
     * State is the only int field, so a missing "State" key yields 0, while every String field
     * stays null.
     */
    @SerializedName("State")
    private int State;
    /**
     * The key is spelled OrdeNum in the JSON name and in the accessors alike. A response that
     * sends a differently spelled key leaves this field null.
     */
    @SerializedName("OrdeNum")
    private String OrdeNum;
    @SerializedName("ShopId")
    private String ShopId;

    /**
     * The TypeToken keeps the element type so the list holds ServiceStationBean objects. A JSON
     * input of null gives null, not an empty list.
     */
    public static List<ServiceStationBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<ServiceStationBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    /**
     * Malformed JSON makes Gson throw JsonSyntaxException, and it is not caught here.
     */
    public static ServiceStationBean objectFromData(String str) {

        return new Gson().fromJson(str, ServiceStationBean.class);
    }

    /**
     * Each parameter reuses the capitalized field name, so this. is required. Without it, the
     * parameter would be assigned to itself and the field would never change.
     */
    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getAddress() {
        return Address;
    }

    public void setApplicant(String Applicant) {
        this.Applicant = Applicant;
    }

    public String getApplicant() {
        return Applicant;
    }

    public void setApplyId(String ApplyId) {
        this.ApplyId = ApplyId;
    }

    public String getApplyId() {
        return ApplyId;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getCity() {
        return City;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getPhone() {
        return Phone;
    }

    public void setIntroduceCode(String IntroduceCode) {
        this.IntroduceCode = IntroduceCode;
    }

    public String getIntroduceCode() {
        return IntroduceCode;
    }

    public void setIntroducePhone(String IntroducePhone) {
        this.IntroducePhone = IntroducePhone;
    }

    public String getIntroducePhone() {
        return IntroducePhone;
    }

    public void setOppositeUrl(String OppositeUrl) {
        this.OppositeUrl = OppositeUrl;
    }

    public String getOppositeUrl() {
        return OppositeUrl;
    }

    public void setOrdeNum(String OrdeNum) {
        this.OrdeNum = OrdeNum;
    }

    public String getOrdeNum() {
        return OrdeNum;
    }

    public void setPositiveUrl(String PositiveUrl) {
        this.PositiveUrl = PositiveUrl;
    }

    public String getPositiveUrl() {
        return PositiveUrl;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getProvince() {
        return Province;
    }

    public void setProvinceName(String ProvinceName) {
        this.ProvinceName = ProvinceName;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setShopId(String ShopId) {
        this.ShopId = ShopId;
    }

    public String getShopId() {
        return ShopId;
    }

    public void setState(int State) {
        this.State = State;
    }

    public int getState() {
        return State;
    }

    public void setStore(String Store) {
        this.Store = Store;
    }

    public String getStore() {
        return Store;
    }

    public void setTown(String Town) {
        this.Town = Town;
    }

    public String getTown() {
        return Town;
    }

    public void setTownName(String TownName) {
        this.TownName = TownName;
    }

    public String getTownName() {
        return TownName;
    }

}
