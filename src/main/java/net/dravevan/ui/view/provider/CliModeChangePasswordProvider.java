/*
 * Supplies pages and total counts of CLI-mode change-password records to a grid, handing both
 * queries to the credential service. One flag, set through setSearchWithinPassword, decides
 * whether the page query and the count query both use the variants that also match the search text
 * against passwords. Paging and counting therefore stay consistent as long as the flag is not
 * changed between the grid's two calls.
 */
package net.dravevan.ui.view.provider;

import java.util.List;

import lombok.NonNull;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;

import org.springframework.data.domain.Pageable;

/**
 * Vaadin {@link EntityProvider} implementation that supplies lists
 * of {@link CliModeChangePasswordEntity}s.
 */
public class CliModeChangePasswordProvider implements EntityProvider<CliModeChangePasswordEntity> {

    private final VaadinCredentialService service;

    /**
     * Defaults to false, so until the setter is called, searches use the variants that do not
     * match against passwords.
     */
    private boolean searchWithinPassword = false;

    @Override
    public List<CliModeChangePasswordEntity> getEntities(String searchText, @NonNull Pageable pageable) {
        if (searchWithinPassword) {
            return service.pageAndSearchCliModeChangePasswordsIncludePasswords(searchText, pageable);
        } else {
            return service.pageAndSearchCliModeChangePasswords(searchText, pageable);
        }
    }

    @Override
    public int size(String search) {
        if (searchWithinPassword) {
            return (int) service.countCliModeChangePasswordsIncludePasswords(search);
        } else {
            return (int) service.countCliModeChangePasswords(search);
        }
    }

    public CliModeChangePasswordProvider(final VaadinCredentialService service) {
        this.service = service;
    }

    public void setSearchWithinPassword(final boolean searchWithinPassword) {
        this.searchWithinPassword = searchWithinPassword;
    }
}
