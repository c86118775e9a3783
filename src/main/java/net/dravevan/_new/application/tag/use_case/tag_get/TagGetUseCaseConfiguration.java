package net.dravevan._new.application.tag.use_case.tag_get;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration of {@link TagGetUseCase} wiring
 *
 */
@Configuration
@RequiredArgsConstructor
public class TagGetUseCaseConfiguration {

	@NonNull
	private final TagPersistence tagPersistence;

	/**
	 * Creates a new spring managed instance of {@link TagGetUseCase}
	 *
	 * @return managed bean of type {@link TagGetUseCase}
	 */
	@Bean
	TagGetUseCase getTagUseCase() {

		// The Impl's @NonNull field makes build() throw if the persistence is null, so a wiring
		// gap fails at startup rather than on the first request.
		return TagGetUseCaseImpl.builder()
				.tagPersistence(tagPersistence)
				.build();
	}
}
