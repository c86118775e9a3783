package net.dravevan._new.application.tag.use_case.tag_get;

import lombok.NonNull;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.tag.domain.TagModel;

/**
 * Contract used to operate with a {@link net.dravevan._new.application.tag.domain.TagModel}.
 *
 * <p>Usually used when searching for a single {@link net.dravevan._new.application.tag.domain.TagModel}
 * using its {@link net.dravevan.common.lang.Identity}
 *
 */
public interface TagGetUseCase {

	/**
	 * Used to search for a particular {@link net.dravevan._new.application.tag.domain.TagModel} by its
	 * {@link net.dravevan.common.lang.Identity}
	 *
	 * @param command Tag selection criteria
	 * @return selection result represented by Result with resulting {@link net.dravevan._new.application.tag.domain.TagModel} and Success
	 * OR Result with error details and reference to selected {@link net.dravevan._new.application.tag.domain.TagModel}
	 */
	Result<TagModel> get(@NonNull TagGetCommand command);
}
