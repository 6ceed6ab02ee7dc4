/*
 * Carries one upgrade fee as Gson reads it from the answer, with getters only; arrayFromData turns
 * the JSON array into a list of these beans.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One upgrade fee (AgentFeeList): name is its code, remark the rank it leads to.
 */
public class MemberRank {

    /*** MemberToPartner, MemberToProxy or ProxyToPartner */
    @SerializedName("name")
    private String name;
    @SerializedName("remark")
    private String remark;
    /*** 费用 */
    @SerializedName("value")
    private double value;
    /*** 已支付 */
    @SerializedName("ispaid")
    private boolean ispaid;

    /**
     * A null or empty string returns null rather than an empty list.
     */
    public static List<MemberRank> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<MemberRank>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public double getValue() {
        return value;
    }

    /**
     * A missing ispaid key leaves false, and a missing value key leaves 0.0.
     */
    public boolean isIspaid() {
        return ispaid;
    }
}
