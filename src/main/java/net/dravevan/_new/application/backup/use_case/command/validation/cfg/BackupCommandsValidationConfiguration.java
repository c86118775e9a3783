/*
 * Spring configuration that assembles the backup search request validator from three part
 * validators, so callers get a single bean that checks the whole request. The part validators are
 * held as plain fields rather than registered as beans.
 */
package net.dravevan._new.application.backup.use_case.command.validation.cfg;

import net.dravevan._new.application.backup.use_case.command.validation.BackupFilterValidator;
import net.dravevan._new.application.backup.use_case.command.validation.BackupSearchRequestValidator;
import net.dravevan._new.application.backup.use_case.command.validation.DeviceFilterValidator;
import net.dravevan._new.application.backup.use_case.command.validation.SearchSpecificationValidator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BackupCommandsValidationConfiguration {

    /**
     * Created once with this configuration instance and reused by every call of the bean method
     * below.
     */
    private final SearchSpecificationValidator searchSpecificationValidator = new SearchSpecificationValidator();
    private final DeviceFilterValidator deviceFilterValidator = new DeviceFilterValidator();
    private final BackupFilterValidator backupFilterValidator = new BackupFilterValidator();

    @Bean
    BackupSearchRequestValidator backupSearchRequestValidator() {
        return BackupSearchRequestValidator.builder()
                .searchSpecificationValidator(searchSpecificationValidator)
                .deviceFilterValidator(deviceFilterValidator)
                .backupFilterValidator(backupFilterValidator)
                .build();
    }
}
