package com.dorratec.unicorn.model;

/**
 * One row of the commission table: a member level and its share.
 */
public class CommissionBean {

    private String level;
    private String percentage;

    public CommissionBean(String level, String percentage) {
        this.level = level;
        this.percentage = percentage;
    }

    public String getLevel() {
        return level;
    }

    public String getPercentage() {
        return percentage;
    }
}
