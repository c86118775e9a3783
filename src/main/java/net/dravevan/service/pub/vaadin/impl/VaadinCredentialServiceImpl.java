/*
 * Forwards credential operations from the Vaadin layer to a PrivateCredentialService, which is the
 * only state the class holds. The two write methods, save and delete for CLI mode change
 * passwords, log the acting user and declare ServiceException. The read methods log nothing and
 * forward their search text and Pageable unchanged, passing the user only where the delegate takes
 * one. Several methods change name on the way, for example pageAndSearchDcIncludePasswords
 * forwards to pageCredentialsIncludePasswords.
 */
package net.dravevan.service.pub.vaadin.impl;

import java.util.Collection;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.dto.CliModeChangePasswordInfo;
import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.service.priv.PrivateCredentialService;
import net.dravevan.service.pub.vaadin.VaadinCredentialService;

import org.springframework.data.domain.Pageable;

/**
 * Implementation of the {@link VaadinCredentialService} interface
 */
@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class VaadinCredentialServiceImpl implements VaadinCredentialService {

    /**
     * Null-checked in the Lombok-generated constructor, which the builder's build() also goes
     * through.
     */
    @NonNull
    private final PrivateCredentialService privateCredentialService;

    @Override
    public void save(@NonNull CliModeChangePasswordEntity cliModeChangePassword,
                     @NonNull DravevanUser dravevanUser) throws ServiceException {
        log.info("User '{}' saving new '{}'", dravevanUser.getUsername(), cliModeChangePassword);
        // A ServiceException thrown by the delegate passes through without being caught or logged
        // here.
        privateCredentialService.save(cliModeChangePassword, dravevanUser);
    }

    @Override
    public void delete(@NonNull Collection<CliModeChangePasswordEntity> cliModeChangePasswords,
                       @NonNull DravevanUser dravevanUser) throws ServiceException {
        // At debug level the whole collection is logged along with its size; otherwise only the
        // size is logged at info. For example, deleting three passwords writes the count 3 but not
        // the entities. When debug is on, the info line is not written.
        if (log.isDebugEnabled()) {
            log.debug("User '{}' deleting '{}' cli mode change passwords(s) : '{}'",
                dravevanUser.getUsername(), cliModeChangePasswords.size(), cliModeChangePasswords);
        } else {
            log.info("User '{}' deleting '{}' cli mode change passwords(s)",
                dravevanUser.getUsername(), cliModeChangePasswords.size());
        }

        // The whole collection goes to the delegate in one call, so an empty collection still
        // reaches it after being logged with count 0.
        privateCredentialService.delete(cliModeChangePasswords, dravevanUser);
    }

    @Override
    public List<CliModeChangePasswordEntity> pageAndSearchCliModeChangePasswords(String searchText,
                                                                                 @NonNull Pageable pageable) {
        return privateCredentialService.pageCliModePasswords(searchText, pageable);
    }

    /**
     * Takes the same kind of search text as pageAndSearchCliModeChangePasswords, so the count and
     * the pages can come from one search string.
     */
    @Override
    public long countCliModeChangePasswords(String searchText) {
        return privateCredentialService.countCliModePasswords(searchText);
    }

    @Override
    public List<CliModeChangePasswordInfo> pageDevicesByCliModeChangePassword(@NonNull DravevanUser dravevanUser,
                                                                              @NonNull CliModeChangePasswordEntity cliModeChangePassword,
                                                                              String searchString,
                                                                              @NonNull Pageable pageable) {
        return privateCredentialService.pageDevicesByCliModeChangePassword(dravevanUser, cliModeChangePassword, searchString, pageable);
    }

    /**
     * Returns int, while countDevices below returns long, matching what each delegate method
     * returns.
     */
    @Override
    public int countDevicesByCliModeChangePassword(@NonNull DravevanUser dravevanUser,
                                                   @NonNull CliModeChangePasswordEntity cliModeChangePassword,
                                                   String searchText) {
        return privateCredentialService.countDevicesByCliModeChangePassword(dravevanUser, cliModeChangePassword, searchText);
    }

    /**
     * The argument list is identical to the delegate's pageCredentialsIncludePasswords; only the
     * method name differs.
     */
    @Override
    public List<DeviceCredentialEntity> pageAndSearchDcIncludePasswords(String searchText,
                                                                        @NonNull Pageable pageable) {
        return privateCredentialService.pageCredentialsIncludePasswords(searchText, pageable);
    }

    @Override
    public List<CliModeChangePasswordEntity> pageAndSearchCliModeChangePasswordsIncludePasswords(String searchText,
                                                                                                 @NonNull Pageable pageable) {
        return privateCredentialService.pageCliModePasswordsIncludePasswords(searchText, pageable);
    }

    /**
     * Forwards to countCredentialsIncludePasswords, the count that goes with the delegate call
     * made by pageAndSearchDcIncludePasswords.
     */
    @Override
    public long countIncludePasswords(String searchText) {
        return privateCredentialService.countCredentialsIncludePasswords(searchText);
    }

    @Override
    public long countCliModeChangePasswordsIncludePasswords(String searchText) {
        return privateCredentialService.countCliModePasswordsIncludePasswords(searchText);
    }

    /**
     * Asked of the delegate on every call and not cached here, so a change in the delegate's
     * answer shows on the next call.
     */
    @Override
    public boolean isHighSecurityMode() {
        return privateCredentialService.isHighSecurityMode();
    }

    @Override
    public List<DeviceCredentialEntity> pageAndSearchDeviceCredentials(String searchText, @NonNull Pageable pageable) {
        return privateCredentialService.pageCredentials(searchText, pageable);
    }

    @Override
    public long countDeviceCredentials(String searchText) {
        return privateCredentialService.countCredentials(searchText);
    }

    /**
     * The user and dc are null-checked on entry, but searchText is not.
     */
    @Override
    public long countDevices(@NonNull DravevanUser dravevanUser, @NonNull DeviceCredentialEntity dc, String searchText) {
        return privateCredentialService.countDevices(dravevanUser, dc, searchText);
    }

    @Override
    public List<DeviceCredentialInfo> pageDevicesByDeviceCredentials(@NonNull DravevanUser dravevanUser,
                                                                     @NonNull DeviceCredentialEntity dc,
                                                                     String searchString,
                                                                     @NonNull Pageable pageable) {
        // The user, credential, search text and Pageable all go through unchanged, and the
        // delegate's list is returned as is.
        return privateCredentialService.pageDevicesByDeviceCredentials(dravevanUser, dc, searchString, pageable);
    }

}
