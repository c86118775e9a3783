package net.dravevan.service.pub.vaadin;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.dto.CliModeChangePasswordInfo;
import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.service.PublicService;

import org.springframework.data.domain.Pageable;

/**
 * Device credentials and CLI mode change passwords share this service. Most lookups come as a page
 * method plus a count method. Pass both the same filter, or page totals and row counts disagree.
 */
public interface VaadinCredentialService extends PublicService {

    /**
     * Page, search and return all DeviceCredentialEntity instances matching input filtering params. If no search
     * filtering params are supplied, all unfiltered, paged results are returned.
     *
     * @param filter   filtering param
     * @param pageable paging params (size, offset, sorting)
     * @return a collection of all DeviceCredentialEntity instances in unifilter database
     * @throws IllegalArgumentException if illegal paging parameters were supplied
     */
    List<DeviceCredentialEntity> pageAndSearchDeviceCredentials(String filter, @NonNull Pageable pageable);

    /**
     * Count and return all DeviceCredentialEntity instances matching input filtering params. If no search
     * filtering params are supplied, count of all DeviceCredentialEntity instances is returned.
     *
     * @param filter filtering param
     * @return unpaged count of DeviceCredentialEntity instances in unifilter database matching input filtering params
     */
    long countDeviceCredentials(String filter);

    /**
     * Pairs with pageDevicesByDeviceCredentials. Pass the same credential and filter so the count
     * matches the pages.
     */
    long countDevices(@NonNull DravevanUser user, @NonNull DeviceCredentialEntity deviceCredential, String filter);

    List<DeviceCredentialInfo> pageDevicesByDeviceCredentials(@NonNull DravevanUser user, @NonNull DeviceCredentialEntity deviceCredential, String filter, @NonNull Pageable pageable);

    /**
     * Save and delete exist here only for CLI mode change passwords. Both need the acting user and
     * can fail with ServiceException.
     */
    void save(@NonNull CliModeChangePasswordEntity entity, @NonNull DravevanUser user) throws ServiceException;

    List<CliModeChangePasswordEntity> pageAndSearchCliModeChangePasswords(String filter, @NonNull Pageable pageable);

    /**
     * Count and return all CliModeChangePasswordEntity instances matching input filtering params. If no search
     * filtering params are supplied, count of all CliModeChangePasswordEntity instances is returned.
     *
     * @param filter filtering param
     * @return unpaged count of CliModeChangePasswordEntity instances in unifilter database matching input filtering params
     */
    long countCliModeChangePasswords(String filter);

    /**
     * Deletes a whole collection in one call. A ServiceException reports failure for the call as a
     * whole.
     */
    void delete(@NonNull Collection<CliModeChangePasswordEntity> passwords, @NonNull DravevanUser user) throws ServiceException;

    List<CliModeChangePasswordInfo> pageDevicesByCliModeChangePassword(@NonNull DravevanUser user, @NonNull CliModeChangePasswordEntity cliModeChangePassword, String filter, @NonNull Pageable pageable);

    /**
     * Returns int, unlike the long counts elsewhere in this interface.
     */
    int countDevicesByCliModeChangePassword(@NonNull DravevanUser user, @NonNull CliModeChangePasswordEntity cliModeChangePassword, String filter);

    /**
     * IncludePasswords variants pair up for paging: this one with countIncludePasswords, and the
     * CLI one with countCliModeChangePasswordsIncludePasswords.
     */
    List<DeviceCredentialEntity> pageAndSearchDcIncludePasswords(String filter, @NonNull Pageable pageable);

    List<CliModeChangePasswordEntity> pageAndSearchCliModeChangePasswordsIncludePasswords(String filter, @NonNull Pageable pageable);

    long countIncludePasswords(String filter);

    long countCliModeChangePasswordsIncludePasswords(String filter);

    boolean isHighSecurityMode();

}
