/*
 * Spring configuration that builds the backup template processor adapter bean from two
 * constructor-injected dependencies, a TemplateProcessor and a Dravevan instance, with
 * TemplateConfiguration imported alongside it.
 */
package net.dravevan._new.application.backup.adapter.template.cfg;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.template.BackupTemplateProcessorAdapter;
import net.dravevan._new.application.backup.adapter.template.BackupTemplateProcessorAdapterImpl;
import net.dravevan.business.template.cfg.TemplateConfiguration;
import net.dravevan.common.support.html.TemplateProcessor;
import net.dravevan.system.Dravevan;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * TemplateConfiguration is imported so its beans are registered in the same context as this class,
 * whose constructor needs a TemplateProcessor bean.
 */
@Configuration
@Import(TemplateConfiguration.class)
public class BackupTemplateProcessorAdapterConfiguration {

    @NonNull
    private final TemplateProcessor templateProcessor;

    @NonNull
    private final Dravevan dravevan;

    /**
     * The bean name comes from the method name, and package-private visibility is enough for
     * Spring to call it.
     */
    @Bean
    BackupTemplateProcessorAdapter backupTemplateProcessorAdapter() {
        // Both injected instances are passed by reference, so the adapter shares them with the
        // rest of the context.
        return BackupTemplateProcessorAdapterImpl.builder()
                .templateProcessor(this.templateProcessor)
                .dravevan(this.dravevan)
                .build();
    }

    /**
     * Lombok adds null checks for both parameters, so context startup fails with a
     * NullPointerException instead of building an adapter without a processor or Dravevan instance.
     */
    public BackupTemplateProcessorAdapterConfiguration(@NonNull final TemplateProcessor templateProcessor, @NonNull final Dravevan dravevan) {
        this.templateProcessor = templateProcessor;
        this.dravevan = dravevan;
    }
}
