/*
 * Models yearly income statistics parsed by Gson: a year number, the year's total, and a list of
 * per-month totals read from the MonthStatistic key. Both the outer class and the nested
 * MonthStatisticBean offer a single-object factory and a list factory, so either level can be
 * parsed from its own JSON string.
 */
package com.dorratec.unicorn.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IncomeStatisticBean {

    @SerializedName("YearNum")
    private int yearNum;
    /**
     * yearTotal is stored as sent. It is not summed from monthList, so nothing here keeps the two
     * consistent.
     */
    @SerializedName("YearTotal")
    private double yearTotal;
    /**
     * The JSON key MonthStatistic fills monthList. Within each month, the total comes from the key
     * MonTotal, not MonthTotal. Gson ignores a key spelled any other way, which leaves that total
     * at 0.0.
     */
    @SerializedName("MonthStatistic")
    private List<MonthStatisticBean> monthList;

    public static IncomeStatisticBean objectFromData(String str) {

        return new Gson().fromJson(str, IncomeStatisticBean.class);
    }

    public static List<IncomeStatisticBean> arrayFromData(String str) {

        Type listType = new TypeToken<ArrayList<IncomeStatisticBean>>() {
        }.getType();

        return new Gson().fromJson(str, listType);
    }

    public int getYearNum() {
        return yearNum;
    }

    public void setYearNum(int yearNum) {
        this.yearNum = yearNum;
    }

    public double getYearTotal() {
        return yearTotal;
    }

    public void setYearTotal(double yearTotal) {
        this.yearTotal = yearTotal;
    }

    public List<MonthStatisticBean> getMonthList() {
        return monthList;
    }

    public void setMonthList(List<MonthStatisticBean> monthList) {
        this.monthList = monthList;
    }

    public static class MonthStatisticBean {

        @SerializedName("MonthNum")
        private int monthNum;
        @SerializedName("MonTotal")
        private double monthTotal;

        /**
         * Parses a standalone month object. In a full year response, Gson fills the same type
         * through monthList instead.
         */
        public static MonthStatisticBean objectFromData(String str) {

            return new Gson().fromJson(str, MonthStatisticBean.class);
        }

        /**
         * Its own TypeToken keeps the element type, so the returned list holds MonthStatisticBean
         * objects rather than maps.
         */
        public static List<MonthStatisticBean> arrayMonthStatisticBeanFromData(String str) {

            Type listType = new TypeToken<ArrayList<MonthStatisticBean>>() {
            }.getType();

            return new Gson().fromJson(str, listType);
        }

        public int getMonthNum() {
            return monthNum;
        }

        public void setMonthNum(int monthNum) {
            this.monthNum = monthNum;
        }

        public double getMonthTotal() {
            return monthTotal;
        }

        public void setMonthTotal(double monthTotal) {
            this.monthTotal = monthTotal;
        }
    }
}
