package net.dravevan.business.template.cfg;

import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;

import java.nio.charset.StandardCharsets;

import net.dravevan.common.support.html.TemplateProcessor;

import org.springframework.context.annotation.Bean;

/**
 * Template configuration: the FreeMarker templates under "templates" on the class path, rendered
 * by one shared {@link TemplateProcessor}.
 */
@org.springframework.context.annotation.Configuration
public class TemplateConfiguration {

    private static final String TEMPLATES_PATH = "/templates";

    @Bean
    TemplateProcessor templateProcessor() {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_31);
        configuration.setClassForTemplateLoading(TemplateConfiguration.class, TEMPLATES_PATH);
        configuration.setDefaultEncoding(StandardCharsets.UTF_8.name());
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        return new TemplateProcessor(configuration);
    }
}
