/*
 * Spring configuration that builds the request validator for backup searches. It creates one
 * search specification validator, one device filter validator and one backup filter validator, and
 * passes all three into a single BackupSearchRequestValidator bean.
 */
package net.dravevan._new.application.backup.adapter.component.search;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration of the backup commands validation.
 */

@Configuration
public class BackupCommandsValidationConfiguration {

    private final SearchSpecificationValidator searchSpecificationValidator = new SearchSpecificationValidator();
    private final DeviceFilterValidator deviceFilterValidator = new DeviceFilterValidator();
    private final BackupFilterValidator backupFilterValidator = new BackupFilterValidator();

    /**
     * Provide an instance of BackupSearchRequestValidator to validate search request
     */
    @Bean
    BackupSearchRequestValidator backupSearchRequestValidator() {
        // The builder rejects null for each of the three validators, so all three must be set
        // before build.
        return BackupSearchRequestValidator.builder()
                .searchSpecificationValidator(searchSpecificationValidator)
                .deviceFilterValidator(deviceFilterValidator)
                .backupFilterValidator(backupFilterValidator)
                .build();
    }
}
