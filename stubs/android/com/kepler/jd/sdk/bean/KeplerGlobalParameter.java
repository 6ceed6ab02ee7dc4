// Stand-in for the JD Kepler SDK's KeplerGlobalParameter (not served by any registry).
package com.kepler.jd.sdk.bean;

/**
 * Settings shared by every JD page.
 */
public class KeplerGlobalParameter {

    private static final KeplerGlobalParameter SINGLETON = new KeplerGlobalParameter();

    public static KeplerGlobalParameter getSingleton() {
        return SINGLETON;
    }

    /**
     * URLs that going back inside a JD page skips. The stand-in opens JD pages outside the app,
     * so it has no use for them.
     */
    public void setGoBackIgnoredUrl(String[] urls) {
    }
}
