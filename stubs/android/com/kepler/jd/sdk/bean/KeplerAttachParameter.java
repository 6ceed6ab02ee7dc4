// Stand-in for the JD Kepler SDK's KeplerAttachParameter (not served by any registry).
package com.kepler.jd.sdk.bean;

/**
 * Extra parameters attached to a JD page; the app sets none.
 */
public class KeplerAttachParameter {
}
