package net.dravevan._new.application.tag.use_case.tag_get;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.common.lang.Identity;

/**
 * Contract used to get a single Tag system object
 *
 */
@Value
@Builder
public class TagGetCommand {

	// identity for the Tag, has to be present
	@NonNull
	Identity identity;

	/**
	 * Replaces the Lombok-generated string so debug logs of the get use case show only the
	 * identity.
	 */
	@Override
	public String toString() {
		return "GetTagCommand{identity=" + identity + '}';
	}
}
