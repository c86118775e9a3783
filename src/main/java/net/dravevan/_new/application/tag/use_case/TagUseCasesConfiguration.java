/*
 * Bundles the create, delete, get and list tag use-case configurations, so one Spring import of
 * this class registers all four sets of beans. It declares no beans itself; a new use case joins
 * by adding its configuration to the @Import list.
 */
package net.dravevan._new.application.tag.use_case;

import net.dravevan._new.application.tag.use_case.tag_create.TagCreateUseCaseConfiguration;
import net.dravevan._new.application.tag.use_case.tag_delete.TagDeleteUseCaseConfiguration;
import net.dravevan._new.application.tag.use_case.tag_get.TagGetUseCaseConfiguration;
import net.dravevan._new.application.tag.use_case.tag_list.TagListUseCaseConfiguration;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    TagCreateUseCaseConfiguration.class,
    TagDeleteUseCaseConfiguration.class,
    TagGetUseCaseConfiguration.class,
    TagListUseCaseConfiguration.class
})
public class TagUseCasesConfiguration {
}
