package net.dravevan.service.priv;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.DravevanUser;
import net.dravevan.data.schema.credentials.CliModeChangePasswordEntity;
import net.dravevan.data.schema.credentials.DeviceCredentialEntity;
import net.dravevan.dto.CliModeChangePasswordInfo;
import net.dravevan.dto.DeviceCredentialInfo;
import net.dravevan.service.PrivateService;

import org.springframework.data.domain.Pageable;

/**
 * Page methods here return plain lists without a total, so each has a count partner that must get
 * the same search phrase for the pages and the total to agree.
 */
public interface PrivateCredentialService extends PrivateService {

    List<DeviceCredentialEntity> pageCredentials(String searchPhrase, @NonNull Pageable pageable);

    long countCredentials(String searchPhrase);

    /**
     * Pairs with countCredentialsIncludePasswords, not countCredentials.
     */
    List<DeviceCredentialEntity> pageCredentialsIncludePasswords(String searchPhrase,
                                                                 @NonNull Pageable pageable);

    long countCredentialsIncludePasswords(String searchPhrase);

    List<CliModeChangePasswordEntity> pageCliModePasswords(String searchPhrase, @NonNull Pageable pageable);

    long countCliModePasswords(String searchPhrase);

    /**
     * Pairs with countCliModePasswordsIncludePasswords, not countCliModePasswords.
     */
    List<CliModeChangePasswordEntity> pageCliModePasswordsIncludePasswords(String searchPhrase,
                                                                           @NonNull Pageable pageable);

    long countCliModePasswordsIncludePasswords(String searchPhrase);


    /**
     * Locate all devices that have mapped passed password even if some references may be missing.
     *
     * @param userInitializingSearch user that initiated this search
     * @param password               password to search
     * @param searchPhrase           search phrase
     * @param pageable               requested page to get
     * @return List of devices using the password
     */
    List<CliModeChangePasswordInfo> pageDevicesByCliModeChangePassword(@NonNull DravevanUser userInitializingSearch,
                                                                       @NonNull CliModeChangePasswordEntity password,
                                                                       String searchPhrase,
                                                                       @NonNull Pageable pageable);

    /**
     * Locate all devices that have mapped passed password even if some references may be missing.
     *
     * @param userInitializingSearch user that initiated this search
     * @param password               password to search
     * @param searchPhrase           search phrase
     * @return Number of devices using the password
     */
    int countDevicesByCliModeChangePassword(@NonNull DravevanUser userInitializingSearch,
                                            @NonNull CliModeChangePasswordEntity password,
                                            String searchPhrase);

    /**
     * Locate all devices that have mapped passed credential even if some references may be missing.
     *
     * @param userInitializingSearch user that initiated this search
     * @param credential             credential to search
     * @param searchPhrase           searchPhrase to search
     * @return Number of devices using the credential
     */
    long countDevices(@NonNull DravevanUser userInitializingSearch,
                      @NonNull DeviceCredentialEntity credential,
                      String searchPhrase);

    /**
     * Locate all devices that have mapped passed credential even if some references may be missing.
     *
     * @param userInitializingSearch user that initiated this search
     * @param credential             credential to search
     * @param searchPhrase           searchPhrase to search
     * @param pageable               requested page
     * @return List of devices using the credential
     */
    List<DeviceCredentialInfo> pageDevicesByDeviceCredentials(@NonNull DravevanUser userInitializingSearch,
                                                              @NonNull DeviceCredentialEntity credential,
                                                              String searchPhrase,
                                                              @NonNull Pageable pageable);

    /**
     * Both writes take the user who started them and report failure through ServiceException.
     */
    void save(@NonNull CliModeChangePasswordEntity password,
              @NonNull DravevanUser userInitializingSave) throws ServiceException;

    /**
     * The whole collection is handled in one call.
     */
    void delete(@NonNull Collection<CliModeChangePasswordEntity> passwords,
                @NonNull DravevanUser userInitializingDelete) throws ServiceException;


    /**
     * Tests whether Dravevan is in high security mode
     *
     * @return true, if high security mode is on. false otherwise
     */
    boolean isHighSecurityMode();
}
