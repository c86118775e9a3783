/*
 * Callback contract that receives the Vaadin TabSheet tab that was closed.
 */
package net.dravevan.ui.widget.presets;

import com.vaadin.ui.TabSheet;

import lombok.NonNull;

interface TabCloseHandler {
    void onTabClosed(@NonNull final TabSheet.Tab tab);
}
