// Plain stand-in for JPush's TagAliasCallback (cn.jpush.android.api), for running under Robolectric.
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名和标签的回调；responseCode 为 0 表示成功。
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
