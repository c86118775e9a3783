package net.dravevan.ui.widget;

/**
 * Implemented by widgets that accept a SizeChangeListener.
 */
public interface HasSizeChangeListener {

    /**
     * Install {@link SizeChangeListener}
     *
     * @param sizeChangeListener the size change listener to install
     */
    void setSizeChangeListener(final SizeChangeListener sizeChangeListener);
}
