package net.dravevan.common.ui.theme;

import java.io.Serializable;

/**
 * Chooses, applies and keeps the theme of the user's UIs.
 */
public interface ThemeController extends Serializable {

    /**
     * Applies the user's theme to the current UI.
     */
    void loadTheme();

    /**
     * The theme for a UI that is being opened, before any user is known: the session's theme or
     * the default one.
     */
    String getSessionTheme();

    boolean isThemeSwitchEnabled();

    boolean isDarkTheme();

    /**
     * Applies the dark or the light theme to the current UI and keeps the choice.
     */
    void setDarkTheme(boolean dark);
}
