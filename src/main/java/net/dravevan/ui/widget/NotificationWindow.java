package net.dravevan.ui.widget;

/**
 * Base interface for all windows that display messages for the user.
 */
public interface NotificationWindow {


}
