package net.dravevan.common.ui.theme;

import com.vaadin.ui.UI;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Takes the theme from the database storage for a logged-in user, else from the session storage,
 * else the light theme. A theme name that is neither of the configured two is not applied.
 */
@RequiredArgsConstructor
public class ThemeControllerImpl implements ThemeController {

    private static final long serialVersionUID = -6958400815946924745L;

    @NonNull
    private final ThemeProperties themeProperties;
    @NonNull
    private final ThemeStorage databaseThemeStorage;
    @NonNull
    private final ThemeStorage sessionThemeStorage;

    @Override
    public void loadTheme() {
        String theme = known(databaseThemeStorage.getTheme());
        if (theme == null) {
            theme = getSessionTheme();
        } else {
            sessionThemeStorage.saveTheme(theme);
        }
        apply(theme);
    }

    @Override
    public String getSessionTheme() {
        String theme = known(sessionThemeStorage.getTheme());
        return theme == null ? themeProperties.getLight() : theme;
    }

    @Override
    public boolean isThemeSwitchEnabled() {
        return themeProperties.isSwitchEnabled();
    }

    @Override
    public boolean isDarkTheme() {
        UI ui = UI.getCurrent();
        return ui != null && Objects.equals(ui.getTheme(), themeProperties.getDark());
    }

    @Override
    public void setDarkTheme(boolean dark) {
        String theme = dark ? themeProperties.getDark() : themeProperties.getLight();
        sessionThemeStorage.saveTheme(theme);
        databaseThemeStorage.saveTheme(theme);
        apply(theme);
    }

    private String known(String theme) {
        return Objects.equals(theme, themeProperties.getLight()) || Objects.equals(theme, themeProperties.getDark()) ? theme : null;
    }

    private static void apply(String theme) {
        UI ui = UI.getCurrent();
        if (ui != null && !Objects.equals(ui.getTheme(), theme)) {
            ui.setTheme(theme);
        }
    }
}
