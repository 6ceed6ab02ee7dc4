/*
 * Holds four values (an int, an untyped object, a boolean and a list of strings) with plain
 * getters and setters, and does no parsing or checks of its own.
 */
package com.dorratec.unicorn.model;

import java.util.List;

public class ShareImgBean2 {
    // field names match the JSON keys
    private int S;
    private Object M;
    private boolean H;
    private List<String> D;

    public int getS() {
        return S;
    }

    public void setS(int status) {
        this.S = status;
    }

    public Object getM() {
        return M;
    }

    public void setM(Object object) {
        this.M = object;
    }

    public boolean isH() {
        return H;
    }

    public void setH(boolean flag) {
        this.H = flag;
    }

    public List<String> getD() {
        return D;
    }

    public void setD(List<String> list) {
        this.D = list;
    }
}
