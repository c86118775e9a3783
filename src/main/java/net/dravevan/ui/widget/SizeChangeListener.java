/*
 * Callback that receives a new page size as an int.
 */
package net.dravevan.ui.widget;

public interface SizeChangeListener {
    void onSize(int pageSize);
}
