/*
 * Registers a Spring bean that supplies the backup text processor, backed by the implementation
 * class in this package.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.text;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BackupTextProcessorConfiguration {

    @Bean
    BackupTextProcessor backupTextProcessor() {
        return new BackupTextProcessorImpl();
    }
}
