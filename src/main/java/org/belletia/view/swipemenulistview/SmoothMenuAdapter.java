/*
 * Declares a per-position check of whether the menu is enabled.
 */
package org.belletia.view.swipemenulistview;

public interface SmoothMenuAdapter {
    public boolean menuEnable(int position);
}
