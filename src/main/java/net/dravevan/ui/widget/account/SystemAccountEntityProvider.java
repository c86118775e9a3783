/*
 * Loads system accounts for the lazy picker from the user management service, building a new
 * filter from the search text, the paging request and the field descriptor on each call.
 */
package net.dravevan.ui.widget.account;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.repository.account.SystemAccountEntityDescriptor;
import net.dravevan.data.repository.account.SystemAccountFilter;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;

@Builder
public class SystemAccountEntityProvider implements EntityProvider<SystemAccountEntity> {

    private static final Logger log = LoggerFactory.getLogger(SystemAccountEntityProvider.class);

    @NonNull
    private final DravevanApi dravevanApi;

    /**
     * Decides which account fields are fetched and searched; it goes into every filter built here.
     */
    @NonNull
    private final SystemAccountEntityDescriptor entityDescriptor;

    //################################################################################################################
    //  Overriding methods
    //################################################################################################################

    @Override
    public List<SystemAccountEntity> getEntities(String searchText, @NonNull Pageable pageable) {
        // The paging request is passed through unchanged, so page size and sorting come from the
        // caller.
        return dravevanApi.getUserManagementService().getSystemAccounts(
                SystemAccountFilter.builder()
                        .search(searchText)
                        .pageable(pageable)
                        .entityDescriptor(entityDescriptor)
                        .build()
        );
    }

    @Override
    public int size(String searchText) {

        // Counts with the same search text and descriptor but no paging, so the total covers all
        // matches; the long result is narrowed to int.
        return (int) dravevanApi.getUserManagementService().countSystemAccounts(
                SystemAccountFilter.builder()
                        .search(searchText)
                        .entityDescriptor(entityDescriptor)
                        .build()
        );
    }
}
