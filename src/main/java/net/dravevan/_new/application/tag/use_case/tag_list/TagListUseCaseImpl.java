package net.dravevan._new.application.tag.use_case.tag_list;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.Page;
import net.dravevan._new.application.tag.adapter.persistence.TagPersistence;
import net.dravevan.data.repository.tag.TagModel;

@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class TagListUseCaseImpl implements TagListUseCase {

	@NonNull
	private final TagPersistence tagPersistence;

	/**
	 * Contract for Tag LIST operation
	 *
	 * @param command filter / search parameters for tag selection
	 * @return Result with list of tag models meeting the filtering criteria given in command
	 */
	@Override
	public Result<Page<TagModel>> list(@NonNull final TagListCommand command) {

		// @Data's generated toString puts every filter field, the executor and the pageable into
		// this debug line.
		log.debug("[list] getting tags with command = '{}'", command);

		// The whole command goes to persistence, which applies filters and paging. This method
		// adds no checks of its own.
		Result<Page<TagModel>> result = tagPersistence.findTagsByFilter(command);

		log.debug("[list] returning '{}'", result);
		return result;
	}

}
