// Stand-in for the JPush push SDK's CustomMessage (not served by any registry).
package cn.jpush.android.api;

/**
 * A custom (in-app) push message handed to JPushMessageReceiver.onMessage. The app reads none of
 * its content.
 */
public class CustomMessage {
}
