// Stand-in for the Tencent QQ open SDK's UiError (not served by any registry).
package com.tencent.tauth;

/**
 * The error of a failed QQ request; the app reads none of its content.
 */
public class UiError {
}
