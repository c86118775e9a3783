/*
 * Builds the backup exporter as a Spring bean from three injected collaborators. The template
 * processor adapter comes from the imported adapter configuration. The page limit is read from the
 * search properties and passed in as a plain setting. The Dravevan instance is handed through
 * unchanged.
 */
package net.dravevan._new.application.backup.use_case._internal.export.cfg;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.template.BackupTemplateProcessorAdapter;
import net.dravevan._new.application.backup.adapter.template.cfg.BackupTemplateProcessorAdapterConfiguration;
import net.dravevan._new.application.backup.use_case.ConfigSearchProperties;
import net.dravevan._new.application.backup.use_case._internal.export.BackupExporter;
import net.dravevan._new.application.backup.use_case._internal.export.BackupExporterImpl;
import net.dravevan.system.Dravevan;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Importing the adapter configuration puts the template processor adapter into the context, so the
 * constructor below can have it injected.
 */
@Configuration
@Import(BackupTemplateProcessorAdapterConfiguration.class)
public class BackupExporterConfiguration {

    @NonNull
    private final BackupTemplateProcessorAdapter templateProcessorAdapter;
    @NonNull
    private final ConfigSearchProperties configSearchProperties;
    @NonNull
    private final Dravevan dravevan;

    /**
     * The page limit is read once, when this bean is created, and the exporter keeps whatever
     * value the properties returned at that moment.
     */
    @Bean
    BackupExporter backupExporter() {
        return BackupExporterImpl.builder()
                .backupTemplateProcessorAdapter(templateProcessorAdapter)
                .exportPageLimit(configSearchProperties.getExportPageLimit())
                .dravevan(dravevan)
                .build();
    }

    /**
     * This is the only constructor, so Spring injects through it. Lombok's parameter checks throw
     * NullPointerException if any argument is null.
     */
    public BackupExporterConfiguration(@NonNull final BackupTemplateProcessorAdapter templateProcessorAdapter, @NonNull final ConfigSearchProperties configSearchProperties, @NonNull final Dravevan dravevan) {
        this.templateProcessorAdapter = templateProcessorAdapter;
        this.configSearchProperties = configSearchProperties;
        this.dravevan = dravevan;
    }
}
