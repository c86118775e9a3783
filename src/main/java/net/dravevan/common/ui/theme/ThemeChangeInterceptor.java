package net.dravevan.common.ui.theme;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.User;
import net.dravevan.common.ui.event.interceptor.EventInterceptor;

/**
 * When the view's user chose another theme in another UI, applies the user's theme to this UI
 * too. It never stops the event.
 */
@RequiredArgsConstructor
public class ThemeChangeInterceptor implements EventInterceptor<ThemeChangedEvent> {

    private static final long serialVersionUID = 3539402386604305376L;

    @NonNull
    private final User<?> user;
    @NonNull
    private final ThemeController themeController;

    @Override
    public boolean intercept(ThemeChangedEvent event) {
        if (event.hasUserInfo() && Objects.equals(event.getUserInfo().getUsername(), user.getUsername())) {
            themeController.loadTheme();
        }
        return false;
    }
}
