// Stand-in for the JD Kepler SDK's KeplerBufferOverflowException (not served by any registry).
package com.kepler.jd.sdk.exception;

/**
 * Thrown when the parameters attached to a JD page are too long.
 */
public class KeplerBufferOverflowException extends Exception {
}
