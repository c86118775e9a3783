/*
 * Supplies pages and total counts of device credentials to a grid, handing both queries to the
 * credential service. A flag set through setSearchWithinPassword switches the page query and the
 * count query together to the variants that also match the search text against passwords. The
 * grid's page and count calls stay consistent as long as the flag is not changed between them.
 */
package net.dravevan.ui.view.provider;

import java.util.List;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;

import org.springframework.data.domain.Pageable;

/**
 * Vaadin {@link EntityProvider} implementation that supplies lists
 * of {@link DeviceCredentialEntity}s.
 */
public class DeviceCredentialsProvider implements EntityProvider<DeviceCredentialEntity> {

    private final VaadinCredentialService service;

    /**
     * Starts false, so searches use the variants that do not match against passwords until the
     * setter enables them.
     */
    private boolean searchWithinPassword = false;

    @Override
    public List<DeviceCredentialEntity> getEntities(String searchText, Pageable pageable) {
        if (searchWithinPassword) {
            return service.pageAndSearchDcIncludePasswords(searchText, pageable);
        } else {
            return service.pageAndSearchDeviceCredentials(searchText, pageable);
        }
    }

    @Override
    public int size(String search) {
        if (searchWithinPassword) {
            return (int) service.countIncludePasswords(search);
        } else {
            return (int) service.countDeviceCredentials(search);
        }
    }

    public DeviceCredentialsProvider(final VaadinCredentialService service) {
        this.service = service;
    }

    public void setSearchWithinPassword(final boolean searchWithinPassword) {
        this.searchWithinPassword = searchWithinPassword;
    }
}
