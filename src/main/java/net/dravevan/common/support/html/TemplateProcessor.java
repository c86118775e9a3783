package net.dravevan.common.support.html;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Renders {@link TemplatedObject}s with the FreeMarker templates of the given configuration.
 */
@RequiredArgsConstructor
public class TemplateProcessor {

    @NonNull
    private final Configuration configuration;

    /**
     * @return the text of the object's template filled with the object's model
     * @throws IllegalStateException if the template cannot be read or rendered
     */
    public String process(@NonNull TemplatedObject templatedObject) {
        StringWriter writer = new StringWriter();
        try {
            configuration.getTemplate(templatedObject.getTemplatePath()).process(templatedObject.asModelMap(), writer);
        } catch (IOException | TemplateException e) {
            throw new IllegalStateException("Template " + templatedObject.getTemplatePath() + " could not be processed", e);
        }
        return writer.toString();
    }
}
