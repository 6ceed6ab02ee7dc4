/*
 * Holds a response envelope with single-letter fields and a list of DBean items. Each item carries
 * a commission, origin and content text, a share count, a link, a tpwd string and picture URLs.
 * Nothing here parses or validates anything: values pass through getters and setters, and the list
 * fields are returned as the stored references.
 */
package com.dorratec.unicorn.model;

import java.util.List;

public class ExtensionBean {

    /**
     * If never set, the primitive int and boolean fields default to 0 and false, while the Object
     * and List fields start as null.
     */
    private int S;
    /**
     * Typed as Object, so a caller must check the runtime type before casting what getM returns.
     */
    private Object M;
    private boolean H;
    private List<DBean> D;

    public int getS() {
        return S;
    }

    public void setS(int S) {
        this.S = S;
    }

    public Object getM() {
        return M;
    }

    public void setM(Object M) {
        this.M = M;
    }

    public boolean isH() {
        return H;
    }

    public void setH(boolean H) {
        this.H = H;
    }

    public List<DBean> getD() {
        return D;
    }

    public void setD(List<DBean> D) {
        this.D = D;
    }

    public static class DBean {

        /**
         * commission is a double, so it holds a binary floating-point amount. shareamount is an
         * int, and pictureurl stays null until it is set.
         */
        private double commission;
        private String origin;
        private String content;
        private int shareamount;
        private String extensionurl;
        private String tpwd;
        private List<String> pictureurl;

        public double getCommission() {
            return commission;
        }

        public void setCommission(double commission) {
            this.commission = commission;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getShareamount() {
            return shareamount;
        }

        public void setShareamount(int shareamount) {
            this.shareamount = shareamount;
        }

        public String getExtensionurl() {
            return extensionurl;
        }

        public void setExtensionurl(String extensionurl) {
            this.extensionurl = extensionurl;
        }

        public String getTpwd() {
            return tpwd;
        }

        public void setTpwd(String tpwd) {
            this.tpwd = tpwd;
        }

        public List<String> getPictureurl() {
            return pictureurl;
        }

        public void setPictureurl(List<String> pictureurl) {
            this.pictureurl = pictureurl;
        }
    }
}
