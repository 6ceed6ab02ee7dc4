/*
 * Holds one page of goods with its paging figures; each figure is 0 until its setter runs, and
 * count and length can be written but not read back here.
 */
package com.dorratec.unicorn.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a goods list kept by PostageFragment, with the paging figures it came with.
 */
public class DataBean {

    private int currentPage;
    private int countPage;
    private int count;
    private int length;
    /**
     * Created with the bean and never replaced, since no setter exists: getData never returns
     * null, and the page's goods are added into this list.
     */
    private List<CouponBean> data = new ArrayList<>();

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCountPage() {
        return countPage;
    }

    public void setCountPage(int countPage) {
        this.countPage = countPage;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<CouponBean> getData() {
        return data;
    }
}
