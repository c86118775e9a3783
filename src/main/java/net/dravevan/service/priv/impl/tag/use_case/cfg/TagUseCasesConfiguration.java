/*
 * Importing this class also imports the tag projection use-case configuration.
 */
package net.dravevan.service.priv.impl.tag.use_case.cfg;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({TagProjectionUseCaseConfiguration.class})
public class TagUseCasesConfiguration {
}
