/*
 * Provides a lazily loaded, username-ordered picker of system accounts that can optionally offer a
 * "None" entry meaning no owner. When that option is on, the entity provider is wrapped so the
 * placeholder sits at the top of the first page, the total size grows by one, and later pages stay
 * shifted by one item. getValue turns the placeholder back into null and selectNoOwner picks it,
 * so callers see a missing owner as null.
 */
package net.dravevan.ui.widget.account;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import net.dravevan.common.ui.widget.grid.EntityProvider;
import net.dravevan.data.repository.FieldDescriptor;
import net.dravevan.data.repository.account.SystemAccountEntityDescriptor;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.pub.vaadin.DravevanApi;
import net.dravevan.ui.widget.AbstractLazyComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Pageable;

/**
 * Lazy filtered system accounts combobox, that allows optional option without account
 */
public class SystemAccountComboBox extends AbstractLazyComboBox<SystemAccountEntity, SystemAccountComboBox> {

    private static final Logger log = LoggerFactory.getLogger(SystemAccountComboBox.class);

    private static final long serialVersionUID = -7642986713543210775L;

    private static final String ORDER_PROPERTY = "username";
    /**
     * A single placeholder shared by every instance; it never comes from the provider and is told
     * apart by its username.
     */
    private static final SystemAccountEntity SYSTEM_ACCOUNT = new SystemAccountEntity("None");

    private final boolean includeNoOwnerAccount;

    public SystemAccountComboBox(@NonNull DravevanApi dravevanApi, boolean enableNoOwnerAccount) {

        // Only id and username are requested, and only username is matched against search text.
        this(SystemAccountEntityProvider.builder()
                .dravevanApi(dravevanApi)
                .entityDescriptor(SystemAccountEntityDescriptor.builder()
                        .id(FieldDescriptor.fetch())
                        .username(FieldDescriptor.fetchAndSearch())
                        .build())
                .build(), enableNoOwnerAccount);
        setWidthFull();
    }

    public SystemAccountComboBox(@NonNull EntityProvider<SystemAccountEntity> entityProvider,
                                 boolean enableNoOwnerAccount) {

        super(enableNoOwnerAccount ? new AccountProviderWrapper(entityProvider, SYSTEM_ACCOUNT) : entityProvider,
                ORDER_PROPERTY);
        includeNoOwnerAccount = enableNoOwnerAccount;
        setItemCaptionGenerator(SystemAccountEntity::getUsername);
        setTextInputAllowed(false);
    }

    @Override
    public SystemAccountEntity getValue() {
        // The match is by username, so while the option is on, any selected account whose username
        // is "None" reads as null.
        SystemAccountEntity account = super.getValue();
        return includeNoOwnerAccount && Objects.nonNull(account)
                && Objects.equals(account.getUsername(), "None") ? null : account;
    }

    public void selectNoOwner() {
        assert includeNoOwnerAccount : "includeNoOwnerAccount option must be true";
        // The cast only holds when the constructor wrapped the provider, which the assertion
        // checks when assertions are enabled.
        setValue(((AccountProviderWrapper) getEntityProvider()).getNoOwnerAccount());
    }

    /**
     * Adds 'null' account in the list
     */
    private static final class AccountProviderWrapper implements EntityProvider<SystemAccountEntity> {

        private final EntityProvider<SystemAccountEntity> entityProvider;
        private final SystemAccountEntity noOwnerAccount;

        /**
         * Holds the item pushed off the end of the previous page and carries it to the start of
         * the next one, so nothing is lost to the one-item shift; this assumes pages are requested
         * in order for the same search text.
         */
        private SystemAccountEntity cached;

        private AccountProviderWrapper(@NonNull EntityProvider<SystemAccountEntity> entityProvider,
                                       @NonNull SystemAccountEntity noOwnerAccount) {

            this.entityProvider = entityProvider;
            this.noOwnerAccount = noOwnerAccount;
        }

        @Override
        public List<SystemAccountEntity> getEntities(String searchText, Pageable pageable) {
            List<SystemAccountEntity> accounts = new ArrayList<>(entityProvider.getEntities(searchText, pageable));

            if (pageable.getPageNumber() == 0)
                accounts.add(0, noOwnerAccount);
            else if (Objects.nonNull(cached))
                accounts.add(0, cached);

            // For page size 3 and inner pages [a,b,c] then [d,e,f], page 0 becomes [None,a,b] with
            // c cached, and page 1 becomes [c,d,e] with f cached; the first pageSize items are
            // kept and the last is dropped.
            if (accounts.size() > pageable.getPageSize()) {
                cached = accounts.get(accounts.size() - 1);
                // the list holds only the current page, so it is trimmed from its start
                accounts = accounts.subList(0, pageable.getPageSize());
            }

            if (log.isDebugEnabled())
                log.debug("[getEntities] Fetched entities. Search text = '{}', '{}',  " +
                        "Entities size = '{}'", searchText, pageable, accounts.size());

            return accounts;
        }

        @Override
        public int size(String searchText) {
            // Adds one for the placeholder, which appears on page 0 whatever the search text.
            int size = entityProvider.size(searchText) + 1;
            if (log.isDebugEnabled()) log.debug("[size] Fetched entities size = '{}'. Search text = '{}'",
                    size, searchText);
            return size;
        }

        private SystemAccountEntity getNoOwnerAccount() {
            return noOwnerAccount;
        }
    }
}
