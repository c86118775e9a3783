package net.dravevan._new.application.tag.use_case.tag_get;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;
import net.dravevan.data.repository.tag.TagModel;

/**
 * Implementation of {@link TagGetUseCase}
 *
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class TagGetUseCaseImpl implements TagGetUseCase {

	@NonNull
	private final TagPersistence tagPersistence;

	/**
	 * Used to search for a particular {@link net.dravevan.data.repository.tag.TagModel} by its
	 * {@link net.dravevan.common.lang.Identity}
	 *
	 * @param command Tag selection criteria
	 * @return selection result represented by Result with resulting {@link net.dravevan.data.repository.tag.TagModel} and Success
	 * OR Result with error details and reference to selected {@link net.dravevan.data.repository.tag.TagModel}
	 */
	@Override
	public Result<TagModel> get(@NonNull final TagGetCommand command) {

		// The command is logged through its own toString, which prints only the identity.
		log.debug("[get] getting tag with command = '{}'", command);

		// The persistence result, success or error, is returned as is. Nothing is caught,
		// translated or checked for a missing tag here.
		Result<TagModel> result = tagPersistence.findByIdentity(command.getIdentity());

		log.debug("[get] returning '{}'", result);
		return result;
	}
}
