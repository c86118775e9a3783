/*
 * Registers the Spring bean for TagListUseCase, building TagListUseCaseImpl around the injected
 * TagPersistence.
 */
package net.dravevan._new.application.tag.use_case.tag_list;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class TagListUseCaseConfiguration {

	@NonNull
	private final TagPersistence tagPersistence;

	@Bean
	TagListUseCase tagListUseCase() {

		// The builder calls the package-private constructor, whose @NonNull check rejects a null
		// tagPersistence on build.
		return TagListUseCaseImpl.builder()
				.tagPersistence(tagPersistence)
				.build();
	}
}
