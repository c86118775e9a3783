/*
 * Defines the BackupExporter bean. It passes the text and file processor beans, which Spring
 * injects through the Lombok-generated constructor, into the builder of BackupExporterImpl.
 */
package net.dravevan._new.application.backup.adapter.component.export;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.component.export.processor.file.BackupFileProcessor;
import net.dravevan._new.application.backup.adapter.component.export.processor.text.BackupTextProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class BackupExporterConfiguration {

    @NonNull
    private final BackupTextProcessor backupTextProcessor;

    @NonNull
    private final BackupFileProcessor backupFileProcessor;

    @Bean
    BackupExporter backupExporter() {

        // As a singleton bean method, this runs once per context, so a single TimeFormatter is
        // created and kept by the exporter.
        return BackupExporterImpl.builder()
                .backupTextProcessor(this.backupTextProcessor)
                .backupFileProcessor(backupFileProcessor)
                .timeFormatter(new TimeFormatter())
                .build();
    }

}
