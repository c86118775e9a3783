/*
 * Exposes the BackupFileProcessor bean, wiring the template processor and system details into
 * BackupFileProcessorImpl and taking the per-document result limit from ConfigSearchProperties.
 */
package net.dravevan._new.application.backup.adapter.component.export.processor.file;

import lombok.NonNull;

import net.dravevan._new.application.backup.ConfigSearchProperties;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.system.Dravevan;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BackupFileProcessorConfiguration {

    @NonNull
    private final TemplateProcessor templateProcessor;
    @NonNull
    private final Dravevan dravevan;
    @NonNull
    private final ConfigSearchProperties configSearchProperties;

    /**
     * The page limit is read once, when the bean is created. With a limit of zero or less, every
     * non-empty export fails inside the processor, because the limit is used both as a divisor and
     * as a partition size.
     */
    @Bean
    BackupFileProcessor backupFileProcessor() {
        return BackupFileProcessorImpl.builder()
                .templateProcessor(templateProcessor)
                .dravevan(dravevan)
                .exportPageLimit(configSearchProperties.getExportPageLimit())
                .build();
    }

    public BackupFileProcessorConfiguration(@NonNull final TemplateProcessor templateProcessor,
                                            @NonNull final Dravevan dravevan,
                                            @NonNull final ConfigSearchProperties configSearchProperties) {
        this.templateProcessor = templateProcessor;
        this.dravevan = dravevan;
        this.configSearchProperties = configSearchProperties;
    }
}
