/*
 * Boot step that checks the license key offline before startup goes on. It first reconciles the
 * key in the external config file with the key on the group entity, which is reloaded from the
 * repository by the id of the "group" object in the shared step context. When the group is found,
 * a missing file key is filled from the database, and a differing file key stops the step with an
 * event so the change can be confirmed or discarded. The chosen key is then passed to the offline
 * licensing client. Each handled license error marks the step failed, publishes an error event and
 * a state change event, and rethrows as a StepException; on success the key is put in the context
 * under "license-key" and the step is marked succeeded.
 */
package net.dravevan.system.bootstrap.boot.step;

import java.util.Optional;

import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.dravevan.licensing.spi.LicensingClient;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyErrorEvent;
import software.pritanor.dravevan.licensing.spi.event.LicenseKeyStateChangeEvent;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

public class OfflineLicenseKeyValidationBootStep extends AbstractLicenceValidationStep {

    private static final Logger log = LoggerFactory.getLogger(OfflineLicenseKeyValidationBootStep.class);

    private final ApplicationContext appContext;
    private final DravevanConfigFile dravevanConfigFile;
    /**
     * Client used for the check below; its communication and unreachable-server exceptions are not
     * handled as step failures here but rethrown unchecked.
     */
    private final LicensingClient offlineLicensingClient;
    private final GroupRepository groupRepository;

    @Override
    public String getStepNameI18Key() {
        return "Validating offline license";
    }

    @Override
    public void run() throws StepException {
        log.info("Validating offline license key");

        String propertyLicenseKey = dravevanConfigFile.getLicenseKey();
        // Reloads the group by the id of the entity an earlier step stored under "group", so the
        // key compared below is the one currently in the database rather than a possibly stale
        // copy in the context.
        Optional<GroupEntity> group = groupRepository.findById(((GroupEntity) getContext().get("group")).getId());
        // File has no key but the database does: the database key is written to the file so both
        // agree, and that key is then validated. If the group is not found, neither branch runs
        // and the file key goes to validation as it is.
        if (group.isPresent() && propertyLicenseKey == null) {
            try {
                dravevanConfigFile.saveLicenseKey(group.get().getLicenseKey());
                propertyLicenseKey = group.get().getLicenseKey();
            } catch (ConfigFileException e) {
                log.error("Failed to validate license key. Failed to save license key from the database into external properties file.");
                setStepFailed(ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE);
                throw new StepException("Failed to validate license key. Failed to save license key from the database into external properties file", null, ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE);
            }
        } else if (group.isPresent() && !propertyLicenseKey.equals(group.get().getLicenseKey())) {
            // The event carries the group and the new file key so that a listener can confirm or
            // discard the change. The step is only thrown out of here, not marked failed.
            appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group.get(), propertyLicenseKey));
            log.warn("License key stored in the external properties file does not equal to the key stored in the database. You need to confirm or discard this change it.");
            throw new StepException("License key stored in the external properties file does not equal to the keystored in the database. You need to confirm or discard this change it.", null, ErrorCode.PROP_FILE_LICENSE_KEY_EQUALITY);
        }
        try {
            // Returning normally means the key passed; every failure arrives as one of the
            // exceptions caught below.
            offlineLicensingClient.validateLicenseKey(propertyLicenseKey);
        } catch (LicenseKeyException e) {
            // Every handled code follows the same four steps in order: record the exception,
            // record the matching ErrorCode, publish a LicenseKeyErrorEvent, then publish a
            // LicenseKeyStateChangeEvent with the same-named value, and finally rethrow it
            // wrapped. A new code needs a case with all four steps.
            switch (e.getLicenseKeyErrorCode()) {
                case LICENSE_REVOKED:
                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_REVOKED);
                    appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_REVOKED));
                    appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.LICENSE_REVOKED));
                    throw new StepException(e);
                case LICENSE_CERTIFICATE_GENERIC:
                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_CERTIFICATE_GENERIC);
                    appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_CERTIFICATE_GENERIC));
                    appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.LICENSE_CERTIFICATE_GENERIC));
                    throw new StepException(e);
                case LICENSE_CERTIFICATE_LOADING_ERROR:
                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_CERTIFICATE_LOADING_ERROR);
                    appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_CERTIFICATE_LOADING_ERROR));
                    appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.LICENSE_CERTIFICATE_LOADING_ERROR));
                    throw new StepException(e);
                case LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED:
                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED);
                    appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED));
                    appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.LICENSE_CERTIFICATE_SIGNATURE_VERIFICATION_FAILED));
                    throw new StepException(e);
                case LICENSE_VALIDITY_FAILED:
                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_VALIDITY_FAILED);
                    appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_VALIDITY_FAILED));
                    appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.LICENSE_VALIDITY_FAILED));
                    throw new StepException(e);
                case LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME:
                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME);
                    appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME));
                    appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.LICENSE_SERVER_TIME_BEFORE_APP_BUILD_TIME));
                    throw new StepException(e);
                case LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME:
                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME);
                    appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME));
                    appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.LICENSE_SERVER_TIME_BEFORE_L1_NOT_BEFORE_TIME));
                    throw new StepException(e);
                // Any other license code has no mapped ErrorCode. It escapes as an unchecked
                // exception without the step being marked failed and without any event being
                // published.
                default:
                    throw new UnsupportedOperationException("Unsupported operation for value: " + e.getLicenseKeyErrorCode());
            }
        } catch (CommunicationException | ServerUnreachableException e) {
            // server communication errors are not supported by this offline step
            throw new UnsupportedOperationException(e);
        }

        // Only reached after validation passes, so later steps can read the validated key from the
        // shared context.
        getContext().put("license-key", propertyLicenseKey);

        setStepSucceed();
    }

    /**
     * All collaborators come in through the constructor, and none of them is checked for null.
     */
    public OfflineLicenseKeyValidationBootStep(final ApplicationContext appContext, final DravevanConfigFile dravevanConfigFile, final LicensingClient offlineLicensingClient, final GroupRepository groupRepository) {
        this.appContext = appContext;
        this.dravevanConfigFile = dravevanConfigFile;
        this.offlineLicensingClient = offlineLicensingClient;
        this.groupRepository = groupRepository;
    }

}
