package net.dravevan.common.ui.theme;

import java.io.Serializable;

/**
 * Keeps the name of the theme a user chose.
 */
public interface ThemeStorage extends Serializable {

    /**
     * @return the stored theme name, or null when none is stored
     */
    String getTheme();

    void saveTheme(String theme);
}
