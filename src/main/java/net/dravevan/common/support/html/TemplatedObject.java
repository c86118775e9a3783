package net.dravevan.common.support.html;

import java.util.Map;

/**
 * An object rendered through a template: it names its template and hands the values the template
 * reads.
 */
public interface TemplatedObject {

    /**
     * @return the path of the template, relative to the template root
     */
    String getTemplatePath();

    /**
     * @return the values the template reads, by name
     */
    Map<String, Object> asModelMap();
}
