/*
 * Startup step that makes the license key in the external config file agree with the group's key
 * in the database, then checks it with the licensing client. If the file has no key, the database
 * key is written to the file and used. If the two keys differ, a PropertyLicenseKeyChangedEvent is
 * published and boot stops until the change is confirmed or discarded. Each validation failure is
 * mapped to its own error code, and most also publish events for listeners. Only after validation
 * succeeds is the key stored in the step context under "license-key" for later steps.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.business.licensing.LicensingClient;
import net.dravevan.business.licensing.event.LicenseKeyErrorEvent;
import net.dravevan.business.licensing.event.LicenseKeyStateChangeEvent;
import net.dravevan.business.licensing.event.ServerUnreachableEvent;
import net.dravevan.business.licensing.exception.CommunicationException;
import net.dravevan.business.licensing.exception.LicenseKeyErrorCode;
import net.dravevan.business.licensing.exception.LicenseKeyException;
import net.dravevan.business.licensing.exception.ServerUnreachableException;
import net.dravevan.business.licensing.state.LicenseKeyState;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.unsorted.event.PropertyLicenseKeyChangedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Validates the license key. If the key is not present in the external properties file, the key stored in the
 * database is saved into the file first.
 *
 * @see LicensingClient
 * @see DravevanConfigFile
 */
@RequiredArgsConstructor
public class LicenseKeyValidation extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyValidation.class);

    private final ApplicationContext appContext;
    private final DravevanConfigFile dravevanConfigFile;
    private final LicensingClient licensingClient;
    private final GroupRepository groupRepo;

    @Override
    public String getStepNameI18Key() {
        return "Validating license key";
    }

    @Override
    public void run() throws StepException {
        log.info("Validating license key");

        String propertyLicenseKey = this.dravevanConfigFile.getLicenseKey();
        // The group is loaded again by the id of the context group so that its license key comes
        // from the current database row. Optional.get throws NoSuchElementException if the row is
        // absent.
        GroupEntity group = this.groupRepo.findById(((GroupEntity) getContext().get("group")).getId()).get();

        // A null key means the file holds none yet, so the database key is copied into it.
        if (propertyLicenseKey == null) {
            try {
                this.dravevanConfigFile.saveLicenseKey(group.getLicenseKey());
                // This line runs only after the save succeeds, so the key validated below is the
                // database key.
                propertyLicenseKey = group.getLicenseKey();
            } catch (ConfigFileException e) {
                log.error("Failed to validate license key. Failed to save license key from the database into external properties file.");
                setStepFailed(ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE);
                throw new StepException("Failed to validate license key. Failed to save license key from the database into external properties file",
                        null, ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE);
            }
        } else if(!propertyLicenseKey.equals(group.getLicenseKey())) {
            this.appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group, propertyLicenseKey));
            log.warn("License key stored in the external properties file does not equal to the key stored in the database. You need to confirm or discard this change it.");
            // This StepException has no cause and carries PROP_FILE_LICENSE_KEY_EQUALITY, so the
            // mismatch can be told apart from a validation failure.
            throw new StepException("License key stored in the external properties file does not equal to the keystored in the database. You need to confirm or discard this change it.",
                    null, ErrorCode.PROP_FILE_LICENSE_KEY_EQUALITY);
        }

        try {
            this.licensingClient.validateLicenseKey(propertyLicenseKey);
        } catch (LicenseKeyException e) {
            // Only two license error codes are handled. Any other code raises
            // UnsupportedOperationException instead of a StepException.
            switch (e.getLicenseKeyErrorCode()) {
                case LICENSE_NOT_FOUND: {
                    log.error("Failed to validate license key. License key is invalid, please visit license-site.example to fix this issue.");
                    // Both the exception and the specific error code are recorded on the step.
                    setStepFailed(e);
                    setStepFailed(ErrorCode.INVALID_LICENSE_KEY);
                    // Two events go out: one reports the error code and one changes the license
                    // state, both meaning that the key was not found.
                    this.appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_NOT_FOUND));
                    this.appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.NOT_FOUND));
                    throw new StepException(e);
                }
                case LICENSE_AMOUNT_EXCEEDED: {
                    log.error("Failed to validate license key. Reason = '{}'", e.getMessage());
                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_USAGE_EXCEEDED);
                    this.appContext.publishEvent(new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_AMOUNT_EXCEEDED));
                    this.appContext.publishEvent(new LicenseKeyStateChangeEvent(LicenseKeyState.AMOUNT_EXCEEDED));
                    throw new StepException(e);
                }
                default: {
                    throw new UnsupportedOperationException(
                            "Unsupported operation for value: " + e.getLicenseKeyErrorCode());
                }
            }
        } catch (CommunicationException e) {
            log.error("Failed to validate license key. Reason = '{}'", e.getMessage());
            setStepFailed(e);
            setStepFailed(ErrorCode.LICENSING_SERVER_ERROR);
            throw new StepException(e);
        } catch (ServerUnreachableException e) {
            // An SSL handshake problem gets LICENSING_SSL_FAILURE and any other unreachable case
            // gets LICENSING_UNREACHABLE. Both publish the same ServerUnreachableEvent.
            if (e.isSslFailed()) {
                log.error("Failed to establish SSL connection to the licensing server due to JVM SSL sub-system error '{}'", e.getMessage());
                setStepFailed(e);
                setStepFailed(ErrorCode.LICENSING_SSL_FAILURE);
            } else {
                log.error("Failed to validate license key. Reason = '{}'", e.getMessage());
                setStepFailed(e);
                setStepFailed(ErrorCode.LICENSING_UNREACHABLE);
            }

            this.appContext.publishEvent(new ServerUnreachableEvent(e));
            throw new StepException(e);
        }

        // This is reached only when validation threw nothing.
        getContext().put("license-key", propertyLicenseKey);
        setStepSucceed();
    }

}
