// Replacement of the swipe-menu list library's SwipeMenuCreator (org.belletia.view.swipemenulistview),
// written from its callers, for running under Robolectric.
package org.belletia.view.swipemenulistview;

/**
 * 为每一行生成菜单：往 menu 里加 SwipeMenuItem
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
