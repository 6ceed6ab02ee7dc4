// Stand-in for the JPush push SDK's TagAliasCallback (not served by any registry).
package cn.jpush.android.api;

import java.util.Set;

/**
 * Result of {@link JPushInterface#setAliasAndTags}: code 0 means the alias and tags are set.
 */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
