package net.dravevan._new.application.tag.use_case.tag_get;

import lombok.NonNull;

import net.dravevan.common.lang.Result;
import net.dravevan.data.repository.tag.TagModel;

/**
 * Contract used to operate with a {@link net.dravevan.data.repository.tag.TagModel}.
 *
 * <p>Usually used when searching for a single {@link net.dravevan.data.repository.tag.TagModel}
 * using its {@link net.dravevan.common.lang.Identity}
 *
 */
public interface TagGetUseCase {

	/**
	 * Used to search for a particular {@link net.dravevan.data.repository.tag.TagModel} by its
	 * {@link net.dravevan.common.lang.Identity}
	 *
	 * @param command Tag selection criteria
	 * @return selection result represented by Result with resulting {@link net.dravevan.data.repository.tag.TagModel} and Success
	 * OR Result with error details and reference to selected {@link net.dravevan.data.repository.tag.TagModel}
	 */
	Result<TagModel> get(@NonNull TagGetCommand command);
}
