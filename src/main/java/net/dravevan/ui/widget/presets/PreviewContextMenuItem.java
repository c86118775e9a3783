package net.dravevan.ui.widget.presets;

import lombok.Builder;

/**
 * Represents single context menu item which consists of its caption and assigned
 * {@link PreviewContextMenuItem#operations} when the item is clicked
 *
 */
public class PreviewContextMenuItem {

    private final String captions;
    private final Runnable operations;

    /**
     * Package-private, so outside code must use the Lombok builder; neither value is checked for
     * null.
     */
    @Builder
    PreviewContextMenuItem(final String captions, final Runnable operations) {
        this.captions = captions;
        this.operations = operations;
    }

    public String getCaptions() {
        return captions;
    }

    public Runnable getOperations() {
        return operations;
    }
}
