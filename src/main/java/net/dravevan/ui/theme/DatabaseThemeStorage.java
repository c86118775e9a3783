/*
 * Reads and stores the current user's UI theme through the user management service, based on the
 * account held in the shared DravevanUser. With no account, or when the service fails, getTheme
 * yields null and saveTheme stores nothing. Service errors are logged with their message and never
 * rethrown to the caller.
 */
package net.dravevan.ui.theme;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.ui.theme.ThemeStorage;
import net.dravevan.data.DravevanUser;
import net.dravevan.service.pub.vaadin.VaadinUserManagementService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DatabaseThemeStorage implements ThemeStorage {

    private static final Logger log = LoggerFactory.getLogger(DatabaseThemeStorage.class);

    private static final long serialVersionUID = -8419854897072369801L;

    @NonNull
    private final VaadinUserManagementService userManagementService;

    @NonNull
    private final DravevanUser dravevanUser;

    @Override
    public String getTheme() {
        try {
            // A null result means no stored theme, both here for users without an account and
            // after a failure below.
            if (!Objects.nonNull(this.dravevanUser.getAccount())) {
                return null;
            }

            return this.userManagementService.getTheme(this.dravevanUser.getAccount());
        } catch (Exception ex) {
            log.error("Failed to get theme for {} account. Reason = {}", this.dravevanUser.getAccount(), ex.getMessage());
        }

        return null;
    }

    @Override
    public void saveTheme(String theme) {
        // Without an account the theme is dropped silently. The service receives the whole
        // DravevanUser here, whereas getTheme passes only the account.
        if (Objects.nonNull(this.dravevanUser.getAccount())) {
            try {
                this.userManagementService.saveTheme(theme, this.dravevanUser);
            } catch (Exception ex) {
                log.error("Failed to save {} theme for {} account. Reason = {}", theme, this.dravevanUser.getAccount(), ex.getMessage());
            }
        }
    }
}
