package net.dravevan._new.application.tag.use_case.tag_list;

import lombok.NonNull;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.Page;
import net.dravevan.data.repository.tag.TagModel;

/**
 * The Result wraps one Page of tags. Filtering and paging are left to the implementation.
 */
public interface TagListUseCase {

	/**
	 * Contract for Tag LIST operation
	 *
	 * @param command filter / search parameters for tag selection
	 * @return Result with list of tag models meeting the filtering criteria given in command
	 */
	Result<Page<TagModel>> list(@NonNull TagListCommand command);
}
