/*
 * Holds one row of the income lists, built by hand in code: there are no Gson annotations or
 * parsing methods, so each field stays null or 0 until its setter runs.
 */
package com.dorratec.unicorn.model;

/**
 * One row of the income lists: a year or month header, or a month's income.
 */
public class MonthlyIncomeBean {

    private String title;
    private String money;
    private String totalMoney;
    private String time;
    /**
     * itemType tells which kind of row the bean is, and year and month place it. All three default
     * to 0, so a row whose setters were skipped reads as kind 0, year 0 and month 0.
     */
    private int itemType;
    private int year;
    private int month;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
