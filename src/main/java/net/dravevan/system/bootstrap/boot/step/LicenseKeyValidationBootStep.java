/*
 * Boot step that reconciles the license key held in the configuration file with the key stored on
 * the group row, then validates the chosen key through the licensing client. The group id comes
 * from the "group" entry of the shared step context, and on success the validated key is put under
 * "license-key" for later steps. Each failure marks the step failed, often with both the exception
 * and an ErrorCode, may publish application events describing the license state, and ends in a
 * StepException.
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
import software.pritanor.dravevan.licensing.spi.event.ServerUnreachableEvent;
import software.pritanor.dravevan.licensing.spi.exception.CommunicationException;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyErrorCode;
import software.pritanor.dravevan.licensing.spi.exception.LicenseKeyException;
import software.pritanor.dravevan.licensing.spi.exception.ServerUnreachableException;
import software.pritanor.dravevan.licensing.spi.state.LicenseKeyState;

/**
 * Validate licence key within step
 */
public class LicenseKeyValidationBootStep extends AbstractLicenceValidationStep {

    private static final Logger log = LoggerFactory.getLogger(LicenseKeyValidationBootStep.class);

    private final ApplicationContext appContext;
    private final DravevanConfigFile dravevanConfigFile;
    private final LicensingClient licensingClient;
    private final GroupRepository groupRepo;

    public LicenseKeyValidationBootStep(final ApplicationContext appContext,
                                        final DravevanConfigFile dravevanConfigFile,
                                        final LicensingClient licensingClient,
                                        final GroupRepository groupRepo) {
        this.appContext = appContext;
        this.dravevanConfigFile = dravevanConfigFile;
        this.licensingClient = licensingClient;
        this.groupRepo = groupRepo;
    }

    @Override
    public String getStepNameI18Key() {
        return "Validating license key";
    }

    @Override
    public void run() throws StepException {
        log.info("Validating license key");

        String propertyLicenseKey = dravevanConfigFile.getLicenseKey();
        // Reloads the group by id instead of using the context object, so the key compared below
        // is the one read from the repository now.
        Optional<GroupEntity> group = groupRepo.findById(
                ((GroupEntity) getContext().get("group")).getId()
        );

        // Three cases: no group row leaves the file key unchanged; a row with no file key copies
        // the database key into the file; a row whose key differs from the file key stops the
        // step. When both keys are equal, nothing changes before validation.
        if (group.isPresent() && propertyLicenseKey == null) {
            try {
                dravevanConfigFile.saveLicenseKey(
                        group.get().getLicenseKey()
                );

                // The local variable is updated only after the save succeeds, so the key validated
                // below matches what the file now holds.
                propertyLicenseKey = group.get().getLicenseKey();
            } catch (ConfigFileException e) {
                log.error("Failed to validate license key. Failed to save license key from the database into external properties file.");

                setStepFailed(ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE);

                throw new StepException(
                        "Failed to validate license key. Failed to save license key from the database into external properties file",
                        null,
                        ErrorCode.PROP_FILE_LICENSE_KEY_SAVE_FAILURE
                );
            }
        } else if (group.isPresent() && !propertyLicenseKey.equals(group.get().getLicenseKey())) {
            // For example, file key "A" against stored key "B" publishes this event with the group
            // and "A", then throws PROP_FILE_LICENSE_KEY_EQUALITY without contacting the licensing
            // client; every run throws here until the two keys agree.
            appContext.publishEvent(new PropertyLicenseKeyChangedEvent(group.get(), propertyLicenseKey));

            log.warn("License key stored in the external properties file does not equal to the key stored in the database. You need to confirm or discard this change it.");

            throw new StepException(
                    "License key stored in the external properties file does not equal to the key" +
                        "stored in the database. You need to confirm or discard this change it.",
                    null,
                    ErrorCode.PROP_FILE_LICENSE_KEY_EQUALITY
            );
        }

        try {
            licensingClient.validateLicenseKey(propertyLicenseKey);
        } catch (LicenseKeyException e) {
            // Only two license error codes are mapped; each logs, fails the step with the
            // exception and a matching ErrorCode, publishes an error event and a state change
            // event, then throws.
            switch (e.getLicenseKeyErrorCode()) {
                case LICENSE_NOT_FOUND:
                    log.error("Failed to validate license key. License key is invalid, please visit portal.example to fix this issue.");

                    setStepFailed(e);
                    setStepFailed(ErrorCode.INVALID_LICENSE_KEY);

                    appContext.publishEvent(
                            new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_NOT_FOUND)
                    );

                    appContext.publishEvent(
                            new LicenseKeyStateChangeEvent(LicenseKeyState.NOT_FOUND)
                    );

                    throw new StepException(e);
                case LICENSE_AMOUNT_EXCEEDED:
                    log.error("Failed to validate license key. Reason = '{}'", e.getMessage());

                    setStepFailed(e);
                    setStepFailed(ErrorCode.LICENSE_USAGE_EXCEEDED);

                    appContext.publishEvent(
                            new LicenseKeyErrorEvent(LicenseKeyErrorCode.LICENSE_AMOUNT_EXCEEDED)
                    );

                    appContext.publishEvent(
                            new LicenseKeyStateChangeEvent(LicenseKeyState.AMOUNT_EXCEEDED)
                    );

                    throw new StepException(e);
                // Any other code escapes as an unchecked UnsupportedOperationException instead of
                // a StepException, and the step is not marked failed.
                default:
                    throw new UnsupportedOperationException(
                            "Unsupported operation for value: " + e.getLicenseKeyErrorCode()
                    );
            }
        } catch (CommunicationException e) {
            log.error("Failed to validate license key. Reason = '{}'", e.getMessage());

            setStepFailed(e);
            // Communication errors only set failure status and publish no event, unlike the
            // unreachable path and the two mapped license error codes.
            setStepFailed(ErrorCode.LICENSING_SERVER_ERROR);

            throw new StepException(e);
        } catch (ServerUnreachableException e) {
            // SSL failures and plain unreachability differ only in log text and error code; both
            // then publish the same ServerUnreachableEvent.
            if (e.isSslFailed()) {
                log.error("Failed to establish SSL connection to the licensing server due to JVM SSL sub-system error '{}'", e.getMessage());

                setStepFailed(e);
                setStepFailed(ErrorCode.LICENSING_SSL_FAILURE);
            } else {
                log.error("Failed to validate license key. Reason = '{}'", e.getMessage());

                setStepFailed(e);
                setStepFailed(ErrorCode.LICENSING_UNREACHABLE);
            }

            appContext.publishEvent(
                    new ServerUnreachableEvent(e)
            );

            throw new StepException(e);
        }

        // Stored only after validation returned without an exception; the migration step reads
        // this entry.
        getContext().put("license-key", propertyLicenseKey);

        setStepSucceed();
    }
}
